package com.student.ischool.framework.json;

import java.io.Closeable;
import java.io.EOFException;
import java.io.IOException;
import java.io.Reader;

/**
 * Streaming JSON tokenizer. Tokens are reported as JsonToken; values are consumed with the
 * next*() methods and structures with begin/end*(). It is lenient by default: comments,
 * single-quoted or unquoted names and strings, ';' between members and '=' or '=>' after names are
 * accepted, as are several top-level values.
 */
public class JsonReader implements Closeable {

	/**
	 * Scope codes kept on stack: each tells peek() what may follow, and peek() moves an EMPTY
	 * scope to NONEMPTY after the first element so that later elements need a separator first.
	 */
	private static final int EMPTY_ARRAY = 1;
	private static final int NONEMPTY_ARRAY = 2;
	private static final int EMPTY_OBJECT = 3;
	private static final int DANGLING_NAME = 4;
	private static final int NONEMPTY_OBJECT = 5;
	private static final int EMPTY_DOCUMENT = 6;
	private static final int NONEMPTY_DOCUMENT = 7;
	private static final int CLOSED = 8;

	/**
	 * The unread characters are buffer[pos..limit), and fill() moves them to the front before it
	 * reads more.
	 */
	private final Reader in;
	private final char[] buffer = new char[1024];
	private int pos = 0;
	private int limit = 0;

	/**
	 * Starts with room for 32 nested scopes and is doubled by push() when full, so depth is
	 * bounded only by memory.
	 */
	private int[] stack = new int[32];
	private int stackSize = 0;

	private boolean lenient = true;

	/** Token already peeked and not yet consumed. */
	private JsonToken token;
	/** Text of a peeked NAME, STRING, NUMBER or BOOLEAN token. */
	private String value;

	/**
	 * The document scope pushed here means stack[stackSize - 1] is valid from the first peek() on.
	 */
	public JsonReader(Reader in) {
		if (in == null) {
			throw new NullPointerException("in == null");
		}
		this.in = in;
		push(EMPTY_DOCUMENT);
	}

	public void setLenient(boolean lenient) {
		this.lenient = lenient;
	}

	public boolean isLenient() {
		return lenient;
	}

	public void beginArray() throws IOException {
		expect(JsonToken.BEGIN_ARRAY);
	}

	public void endArray() throws IOException {
		expect(JsonToken.END_ARRAY);
	}

	public void beginObject() throws IOException {
		expect(JsonToken.BEGIN_OBJECT);
	}

	public void endObject() throws IOException {
		expect(JsonToken.END_OBJECT);
	}

	/**
	 * peek() has already pushed or popped the scope for a bracket token, so only the cached token
	 * is cleared here.
	 */
	private void expect(JsonToken expected) throws IOException {
		JsonToken t = peek();
		if (t != expected) {
			throw new IllegalStateException("Expected " + expected + " but was " + t + location());
		}
		token = null;
	}

	/**
	 * Peeking a closing bracket here already pops its scope, and the following endArray/endObject
	 * just consumes the cached token.
	 */
	public boolean hasNext() throws IOException {
		JsonToken t = peek();
		return t != JsonToken.END_OBJECT && t != JsonToken.END_ARRAY && t != JsonToken.END_DOCUMENT;
	}

	public JsonToken peek() throws IOException {
		if (token != null) {
			return token;
		}
		int c;
		switch (stack[stackSize - 1]) {
		case EMPTY_DOCUMENT:
			// The scope is marked before reading, so the second peek of a document takes the
			// NONEMPTY_DOCUMENT branch and reports END_DOCUMENT at EOF.
			stack[stackSize - 1] = NONEMPTY_DOCUMENT;
			c = nextNonWhitespace(false);
			if (c == -1) {
				throw new EOFException("End of input" + location());
			}
			// A leading byte order mark is dropped; any other character is put back for readValue
			// to read again.
			if (c != 0xfeff) { // byte order mark
				pos--;
			}
			return readValue();
		case NONEMPTY_DOCUMENT:
			c = nextNonWhitespace(false);
			if (c == -1) {
				return token = JsonToken.END_DOCUMENT;
			}
			pos--;
			// In strict mode only one top-level value is allowed, so any text after it fails.
			if (!lenient) {
				throw syntaxError("Expected EOF");
			}
			return readValue();
		case EMPTY_ARRAY:
			stack[stackSize - 1] = NONEMPTY_ARRAY;
			c = nextNonWhitespace(true);
			if (c == ']') {
				stackSize--;
				return token = JsonToken.END_ARRAY;
			}
			pos--;
			return readValue();
		case NONEMPTY_ARRAY:
			c = nextNonWhitespace(true);
			if (c == ']') {
				stackSize--;
				return token = JsonToken.END_ARRAY;
			}
			// Every element after the first needs a ',' (or ';' when lenient) before it, so "[1
			// 2]" throws.
			if (c != ',' && !(lenient && c == ';')) {
				throw syntaxError("Unterminated array");
			}
			return readValue();
		case EMPTY_OBJECT:
		case NONEMPTY_OBJECT:
			c = nextNonWhitespace(true);
			if (c == '}') {
				stackSize--;
				return token = JsonToken.END_OBJECT;
			}
			// For {"a":1,} in lenient mode, the '}' after the comma closes the object; strict mode
			// goes on and fails on '}' as a name.
			if (stack[stackSize - 1] == NONEMPTY_OBJECT) {
				if (c != ',' && !(lenient && c == ';')) {
					throw syntaxError("Unterminated object");
				}
				c = nextNonWhitespace(true);
				if (c == '}' && lenient) {
					stackSize--;
					return token = JsonToken.END_OBJECT;
				}
			}
			// The next peek must then find ':' (or '=' / '=>') before the member's value.
			stack[stackSize - 1] = DANGLING_NAME;
			if (c == '"' || (lenient && c == '\'')) {
				// For 'k' the quotes are consumed and value is k; an unquoted lenient name such as
				// k runs up to the next delimiter.
				value = readQuoted((char) c);
			} else if (lenient) {
				pos--;
				value = readLiteral();
				if (value.length() == 0) {
					throw syntaxError("Expected name");
				}
			} else {
				throw syntaxError("Expected name");
			}
			return token = JsonToken.NAME;
		case DANGLING_NAME:
			c = nextNonWhitespace(true);
			if (c == ':') {
				// normal separator
			} else if (lenient && c == '=') {
				// fill(1) makes buffer[pos] valid before it is read, so "=>" is taken as one
				// separator and a lone '=' at the end of input is accepted.
				if (fill(1) && buffer[pos] == '>') {
					pos++;
				}
			} else {
				throw syntaxError("Expected ':'");
			}
			stack[stackSize - 1] = NONEMPTY_OBJECT;
			return readValue();
		case CLOSED:
		default:
			throw new IllegalStateException("JsonReader is closed");
		}
	}

	/**
	 * Reads one value start: brackets push a scope, and quotes give a STRING whatever the text
	 * inside, so "null" in quotes stays a string.
	 */
	private JsonToken readValue() throws IOException {
		int c = nextNonWhitespace(true);
		switch (c) {
		case '{':
			push(EMPTY_OBJECT);
			return token = JsonToken.BEGIN_OBJECT;
		case '[':
			push(EMPTY_ARRAY);
			return token = JsonToken.BEGIN_ARRAY;
		case '\'':
			if (!lenient) {
				throw syntaxError("Unexpected character '");
			}
			value = readQuoted('\'');
			return token = JsonToken.STRING;
		case '"':
			value = readQuoted('"');
			return token = JsonToken.STRING;
		default:
			// The first character of an unquoted literal is put back so readLiteral sees the whole
			// word.
			pos--;
			value = readLiteral();
			if (value.length() == 0) {
				throw syntaxError("Expected value");
			}
			if ("null".equals(value)) {
				value = null;
				return token = JsonToken.NULL;
			}
			if ("true".equals(value) || "false".equals(value)) {
				return token = JsonToken.BOOLEAN;
			}
			if (isNumber(value)) {
				return token = JsonToken.NUMBER;
			}
			if (!lenient) {
				throw syntaxError("Unexpected value " + value);
			}
			// Only lenient mode gets here, so an unknown bare word such as abc becomes a STRING.
			return token = JsonToken.STRING;
		}
	}

	/**
	 * Accepts an optional '-', digits with an optional fraction, and an optional exponent with at
	 * least one digit. "-1.5e3", "1." and ".5" pass; "-", "1e" and "0x10" fail.
	 */
	private static boolean isNumber(String s) {
		int i = 0;
		int n = s.length();
		if (i < n && s.charAt(i) == '-') i++;
		int digits = 0;
		while (i < n && Character.isDigit(s.charAt(i))) { i++; digits++; }
		if (i < n && s.charAt(i) == '.') {
			i++;
			while (i < n && Character.isDigit(s.charAt(i))) { i++; digits++; }
		}
		if (digits == 0) return false;
		if (i < n && (s.charAt(i) == 'e' || s.charAt(i) == 'E')) {
			i++;
			if (i < n && (s.charAt(i) == '+' || s.charAt(i) == '-')) i++;
			int exp = 0;
			while (i < n && Character.isDigit(s.charAt(i))) { i++; exp++; }
			if (exp == 0) return false;
		}
		return i == n;
	}

	/**
	 * Returns the name text cached by peek() and leaves the reader waiting for the member's value.
	 */
	public String nextName() throws IOException {
		if (peek() != JsonToken.NAME) {
			throw new IllegalStateException("Expected a name but was " + peek() + location());
		}
		token = null;
		return value;
	}

	/**
	 * Also accepts numbers and booleans, giving their literal text.
	 */
	public String nextString() throws IOException {
		JsonToken t = peek();
		if (t != JsonToken.STRING && t != JsonToken.NUMBER && t != JsonToken.BOOLEAN) {
			throw new IllegalStateException("Expected a string but was " + t + location());
		}
		token = null;
		return value;
	}

	/**
	 * value holds the literal text "true" or "false" here, never a quoted string.
	 */
	public boolean nextBoolean() throws IOException {
		JsonToken t = peek();
		if (t != JsonToken.BOOLEAN) {
			throw new IllegalStateException("Expected a boolean but was " + t + location());
		}
		token = null;
		return "true".equals(value);
	}

	public void nextNull() throws IOException {
		JsonToken t = peek();
		if (t != JsonToken.NULL) {
			throw new IllegalStateException("Expected null but was " + t + location());
		}
		token = null;
	}

	/**
	 * A STRING is accepted too, so "\" 2.5 \"" gives 2.5 after trimming. A NumberFormatException
	 * from parsing leaves the token peeked, because token is cleared only after the parse.
	 */
	public double nextDouble() throws IOException {
		JsonToken t = peek();
		if (t != JsonToken.NUMBER && t != JsonToken.STRING) {
			throw new IllegalStateException("Expected a double but was " + t + location());
		}
		double result = Double.parseDouble(value.trim());
		token = null;
		return result;
	}

	/**
	 * If the text is not a plain integer it is parsed as a double and kept only when whole: "1e3"
	 * gives 1000, while "1.5" throws.
	 */
	public long nextLong() throws IOException {
		JsonToken t = peek();
		if (t != JsonToken.NUMBER && t != JsonToken.STRING) {
			throw new IllegalStateException("Expected a long but was " + t + location());
		}
		long result;
		String s = value.trim();
		try {
			result = Long.parseLong(s);
		} catch (NumberFormatException e) {
			double d = Double.parseDouble(s);
			result = (long) d;
			if (result != d) {
				throw new NumberFormatException("Expected a long but was " + s + location());
			}
		}
		token = null;
		return result;
	}

	/**
	 * Same rule as nextLong with int: "2.0" gives 2, and "2.5" throws NumberFormatException.
	 */
	public int nextInt() throws IOException {
		JsonToken t = peek();
		if (t != JsonToken.NUMBER && t != JsonToken.STRING) {
			throw new IllegalStateException("Expected an int but was " + t + location());
		}
		int result;
		String s = value.trim();
		try {
			result = Integer.parseInt(s);
		} catch (NumberFormatException e) {
			double d = Double.parseDouble(s);
			result = (int) d;
			if (result != d) {
				throw new NumberFormatException("Expected an int but was " + s + location());
			}
		}
		token = null;
		return result;
	}

	/**
	 * Skips the next value, including a whole object or array.
	 */
	public void skipValue() throws IOException {
		// Counts nesting so that for [1,[2]] depth goes 1, 2, 1, 0 and the loop stops after the
		// outer ']'. A scalar leaves depth at 0 and is consumed in one pass.
		int depth = 0;
		do {
			JsonToken t = peek();
			token = null;
			if (t == JsonToken.BEGIN_ARRAY || t == JsonToken.BEGIN_OBJECT) {
				depth++;
			} else if (t == JsonToken.END_ARRAY || t == JsonToken.END_OBJECT) {
				depth--;
			} else if (t == JsonToken.END_DOCUMENT) {
				return;
			}
		} while (depth > 0);
	}

	/**
	 * With the only scope set to CLOSED, any later peek() throws IllegalStateException.
	 */
	public void close() throws IOException {
		token = null;
		value = null;
		stackSize = 1;
		stack[0] = CLOSED;
		in.close();
	}

	/**
	 * Doubles the array when full, e.g. 32 to 64, keeping the existing scopes.
	 */
	private void push(int scope) {
		if (stackSize == stack.length) {
			int[] bigger = new int[stackSize * 2];
			System.arraycopy(stack, 0, bigger, 0, stackSize);
			stack = bigger;
		}
		stack[stackSize++] = scope;
	}

	/** Makes at least minimum characters available from pos; false at end of input. */
	private boolean fill(int minimum) throws IOException {
		if (limit - pos >= minimum) {
			return true;
		}
		if (pos > 0) {
			System.arraycopy(buffer, pos, buffer, 0, limit - pos);
			limit -= pos;
			pos = 0;
		}
		int n;
		while ((n = in.read(buffer, limit, buffer.length - limit)) != -1) {
			limit += n;
			if (limit >= minimum) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns the next character that is neither whitespace nor part of a comment, or -1 at the
	 * end of input (which is an error when throwOnEof is set).
	 */
	private int nextNonWhitespace(boolean throwOnEof) throws IOException {
		while (pos < limit || fill(1)) {
			char c = buffer[pos++];
			if (c == ' ' || c == '\n' || c == '\r' || c == '\t') {
				continue;
			}
			if (c == '/' && lenient) {
				// fill() may move the unread characters to the front and reset pos. Stepping back
				// first keeps the '/' in the buffer and pos pointing just after it.
				pos--;
				boolean charsLoaded = fill(2);
				pos++;
				if (!charsLoaded) {
					// A '/' that is the last character of the input is returned as is.
					return c;
				}
				char next = buffer[pos];
				if (next == '*') {
					pos++;
					skipTo("*/");
					continue;
				} else if (next == '/') {
					pos++;
					skipToEndOfLine();
					continue;
				}
				return c;
			}
			if (c == '#' && lenient) {
				skipToEndOfLine();
				continue;
			}
			return c;
		}
		if (throwOnEof) {
			throw new EOFException("End of input" + location());
		}
		return -1;
	}

	/**
	 * Consumes the line break itself. If the input ends first, it just returns.
	 */
	private void skipToEndOfLine() throws IOException {
		while (pos < limit || fill(1)) {
			char c = buffer[pos++];
			if (c == '\n' || c == '\r') {
				return;
			}
		}
	}

	/**
	 * Checks one position at a time; fill() keeps end.length() characters available from pos.
	 * Running out of input before the match throws.
	 */
	private void skipTo(String end) throws IOException {
		while (fill(end.length())) {
			boolean match = true;
			for (int i = 0; i < end.length(); i++) {
				if (buffer[pos + i] != end.charAt(i)) {
					match = false;
					break;
				}
			}
			if (match) {
				pos += end.length();
				return;
			}
			pos++;
		}
		throw syntaxError("Unterminated comment");
	}

	/**
	 * The opening quote has already been consumed, and the closing one is consumed here. The other
	 * quote kind stays literal, so 'it"s' gives it"s.
	 */
	private String readQuoted(char quote) throws IOException {
		StringBuilder sb = new StringBuilder();
		while (true) {
			if (pos >= limit && !fill(1)) {
				throw syntaxError("Unterminated string");
			}
			char c = buffer[pos++];
			if (c == quote) {
				return sb.toString();
			}
			if (c == '\\') {
				sb.append(readEscape());
			} else {
				sb.append(c);
			}
		}
	}

	private char readEscape() throws IOException {
		if (pos >= limit && !fill(1)) {
			throw syntaxError("Unterminated escape sequence");
		}
		char c = buffer[pos++];
		switch (c) {
		case 'u':
			if (!fill(4)) {
				throw syntaxError("Unterminated escape sequence");
			}
			int result = 0;
			for (int i = 0; i < 4; i++) {
				int digit = Character.digit(buffer[pos + i], 16);
				if (digit < 0) {
					throw syntaxError("Invalid \\u escape");
				}
				result = (result << 4) | digit;
			}
			pos += 4;
			return (char) result;
		case 't':
			return '\t';
		case 'b':
			return '\b';
		case 'n':
			return '\n';
		case 'r':
			return '\r';
		case 'f':
			return '\f';
		default:
			// \" \' \\ \/ and any other escaped character stand for themselves
			return c;
		}
	}

	/**
	 * Stops before a delimiter without consuming it, so the caller sees that character next. The
	 * literal also ends at end of input and is empty when a delimiter comes first.
	 */
	private String readLiteral() throws IOException {
		StringBuilder sb = new StringBuilder();
		while (pos < limit || fill(1)) {
			char c = buffer[pos];
			switch (c) {
			case '/': case '\\': case ';': case '#': case '=':
			case '{': case '}': case '[': case ']': case ':': case ',':
			case ' ': case '\t': case '\f': case '\r': case '\n': case '"': case '\'':
				return sb.toString();
			default:
				sb.append(c);
				pos++;
			}
		}
		return sb.toString();
	}

	private IOException syntaxError(String message) {
		return new IOException(message + location());
	}

	/**
	 * pos is an index into the current buffer, which fill() compacts, so it is not an offset from
	 * the start of the input.
	 */
	private String location() {
		return " near position " + pos;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + location();
	}
}
