/*
 * Reads a JSON file forward only, one Jackson token at a time. Every read and consume method
 * leaves the current token on whatever follows what it consumed, so after a value has been read
 * the next field name is current. Mandatory field lookups scan ahead, skipping unrelated fields
 * and whole nested objects and arrays, and fail at the end of the enclosing object or of the
 * stream. Optional lookups only test the current token and return a default without moving, so
 * fields must be read in the order they were written.
 */
package core;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.File;
import java.io.IOException;

public class SJsonParser {
	private JsonParser	jParser;

	public SJsonParser(File file) throws IOException {
		JsonFactory jfactory = new JsonFactory();
		jParser = jfactory.createParser(file);
		// The first token is loaded here so that a current token exists from the start; if that
		// fails, the file is closed before the exception is passed on.
		try {
			jParser.nextToken();
		} catch (IOException e) {
			jParser.close();
			throw e;
		}
	}

	private boolean advanceUntilToken(JsonToken expectedToken, String expectedFieldName, boolean mandatory) throws IOException, SJsonParserException {
		// Loops until the current token is a FIELD_NAME equal to expectedFieldName; a
		// non-mandatory search returns false at the first failed test, without advancing. Example:
		// with the current token at field "simGuiHeight", an optional lookup of "simGuiWidth"
		// returns false and leaves "simGuiHeight" current for the next read.
		while ((jParser.currentToken() != expectedToken) || (jParser.currentToken() != JsonToken.FIELD_NAME) || !(expectedFieldName.equals(jParser.currentName()))) {
			if (mandatory) {

				// Reaching the end of the JSON stream or the end of the
				// current object without a match is an error

				if (jParser.nextToken() == null) {
					if (expectedToken == JsonToken.FIELD_NAME) {
						throw new SJsonParserException("End of JSON stream reached without finding the expected field \"" + expectedFieldName + "\"");
					} else {
						throw new SJsonParserException("End of JSON stream reached without finding the expected token \"" + expectedToken + "\"");
					}
				}

				// An END_OBJECT here closes the object being searched, because nested objects are
				// skipped whole below, so inner fields with the same name never match.
				if (jParser.currentToken() == JsonToken.END_OBJECT) {
					if (expectedToken == JsonToken.FIELD_NAME) {
						throw new SJsonParserException("The expected field \"" + expectedFieldName + "\" was not found in the current object context");
					} else {
						throw new SJsonParserException("The expected token \"" + expectedToken + "\" was not found in the current object context");
					}
				}

				if (isStartObject()) { // a nested object is skipped
					consumeDummyObject();
				} else if (isStartArray()) { // a nested array is skipped
					consumeDummyArray();
				}
			} else {
				return false; // the expected token was not found and not
								// mandatory
			}
		}
		return true;
	}

	private void consumeToken(JsonToken expectedToken) throws IOException, SJsonParserException {
		// Always advances to the next token, consuming the current one
		advanceUntilToken(expectedToken, null, false);
		jParser.nextToken();
	}

	public boolean isStartObject() {
		if (jParser.currentToken() == JsonToken.START_OBJECT) {
			return true;
		}
		return false;
	}

	public boolean isEndObject() {
		if (jParser.currentToken() == JsonToken.END_OBJECT) {
			return true;
		}
		return false;
	}

	public boolean consumeObjectHeader(String expectedFieldName, boolean mandatory) throws IOException, SJsonParserException {
		if (!consumeFieldName(expectedFieldName, mandatory)) {
			return false;
		}
		// After the field name, the START_OBJECT token is consumed, so the object's first field
		// name becomes current.
		consumeObjectHeader();
		return true;
	}

	public void consumeObjectHeader(String expectedFieldName) throws IOException, SJsonParserException {
		consumeObjectHeader(expectedFieldName, true);
	}

	public void consumeObjectHeader() throws IOException, SJsonParserException {
		consumeToken(JsonToken.START_OBJECT);
	}

	public void consumeObjectTail() throws IOException, SJsonParserException {
		consumeToken(JsonToken.END_OBJECT);
	}

	public void consumeDummyObject() throws IOException, SJsonParserException {
		// skipChildren moves to the matching END_OBJECT and nextToken moves past it; on a scalar
		// token only the advance happens.
		jParser.skipChildren();
		jParser.nextToken();
	}

	public boolean isStartArray() {
		if (jParser.currentToken() == JsonToken.START_ARRAY) {
			return true;
		}
		return false;
	}

	public boolean isEndArray() {
		if (jParser.currentToken() == JsonToken.END_ARRAY) {
			return true;
		}
		return false;
	}

	public boolean consumeArrayHeader(String expectedFieldName, boolean mandatory) throws IOException, SJsonParserException {
		if (!consumeFieldName(expectedFieldName, mandatory)) {
			return false;
		}
		consumeArrayHeader();
		return true;
	}

	public void consumeArrayHeader(String expectedFieldName) throws IOException, SJsonParserException {
		consumeArrayHeader(expectedFieldName, true);
	}

	public void consumeArrayHeader() throws IOException, SJsonParserException {
		consumeToken(JsonToken.START_ARRAY);
	}

	public void consumeArrayTail() throws IOException, SJsonParserException {
		consumeToken(JsonToken.END_ARRAY);
	}

	public void consumeDummyArray() throws IOException, SJsonParserException {
		jParser.skipChildren();
		jParser.nextToken();
	}

	/**
	 * Returns false only for an optional miss; a mandatory miss throws instead.
	 */
	public boolean consumeFieldName(String expectedFieldName, boolean mandatory) throws IOException, SJsonParserException {
		// On success the current token is the value following the field name
		if (advanceUntilToken(JsonToken.FIELD_NAME, expectedFieldName, mandatory)) {
			jParser.nextToken(); // we must go to the next token, to be coherent
									// with read methods
			return true;
		} else {
			return false;
		}
	}

	public String readStringField(String expectedFieldName, String defaultValue) throws IOException, SJsonParserException {
		if (!consumeFieldName(expectedFieldName, false)) {
			return defaultValue;
		}
		return readStringValue();
	}

	public String readStringField(String expectedFieldName) throws IOException, SJsonParserException {
		// The boolean result is ignored because the mandatory search throws rather than returning
		// false.
		consumeFieldName(expectedFieldName, true);
		return readStringValue();
	}

	public int readIntField(String expectedFieldName, int defaultValue) throws IOException, SJsonParserException {
		if (!consumeFieldName(expectedFieldName, false)) {
			return defaultValue;
		}
		return readIntValue();
	}

	public int readIntField(String expectedFieldName) throws IOException, SJsonParserException {
		consumeFieldName(expectedFieldName, true);
		return readIntValue();
	}

	public boolean readBooleanField(String expectedFieldName, boolean defaultValue) throws IOException, SJsonParserException {
		if (!consumeFieldName(expectedFieldName, false)) {
			return defaultValue;
		}
		return readBooleanValue();
	}

	public boolean readBooleanField(String expectedFieldName) throws IOException, SJsonParserException {
		consumeFieldName(expectedFieldName, true);
		return readBooleanValue();
	}

	public String readStringValue() throws IOException {
		String fieldvalue = jParser.getText();
		jParser.nextToken(); // we must go to the next token, to be coherent
								// with read fields functions
		return fieldvalue;
	}

	public int readIntValue() throws IOException {
		// getIntValue throws a Jackson parse exception, which is an IOException, if the current
		// token is not a number.
		int fieldvalue = jParser.getIntValue();
		jParser.nextToken(); // we must go to the next token, to be coherent
								// with read fields functions
		return fieldvalue;
	}

	public boolean readBooleanValue() throws IOException {
		boolean fieldvalue = jParser.getBooleanValue();
		jParser.nextToken(); // we must go to the next token, to be coherent
								// with read fields functions
		return fieldvalue;
	}

	public int getLineNumber() {
		// Line of the parser's current read position in the file, counted from 1.
		return jParser.getCurrentLocation().getLineNr();
	}

	public void close() throws IOException {
		jParser.close();
	}
}
