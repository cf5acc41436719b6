/*
 * Tells haveError why PullXmlParserThread gave up.
 */
package com.meltavel.vod.newwork;

public enum PullXmlParserError {
	/** The server gave no answer. */
	NET_ERROR,
	/** The answer is not well-formed XML. */
	XML_ERROR
}
