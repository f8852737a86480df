/*
 * Evaluates an infix expression in x for a given value. The text is rewritten once into
 * one-character tokens, then getNumber scans it with a number stack and an operator stack ranked
 * by actPriority, and makeAction applies each operator or function. getNumber returns 0 with the
 * result in Number, or 1 after printing an error.
 */
package org.selsavel.utils;

import java.util.EmptyStackException;
import java.util.Stack;

public class StringToNumber {
	String function;
	Stack NumStack;
	Stack SignStack;
	public double Number;
	boolean parsed;

	public StringToNumber() {
		parsed = false;
		setString("");
	}

	public StringToNumber(String func) {
		parsed = false;
		setString(func);
	}

	/**
	 * Clearing parsed makes the next getNumber tokenise the new text.
	 */
	public void setString(String func) {
		function = new String(func);
		parsed = false;
	}

	public String getString() {
		return function;
	}

	// Replaces function and constant names with single-character operators
	private byte parse() {
		// Lowercasing first lets PI become p and means C and L can only come from cot and log. The
		// rewrite replaces function itself, so getString then returns the token form, for example
		// r(2x) for sqrt(2x).
		if(function.length() != 0) {
			parsed = true;
    		function = function.trim();
			function = function.toLowerCase();

		while (true) {
			int fIndex = function.indexOf("sin");
			if (fIndex == -1) {
				break;
			}
			function = function.substring(0, fIndex)
					+ "s"
					+ function.substring(fIndex + 3);
		}
		while (true) {
			int fIndex = function.indexOf("cos");
			if (fIndex == -1) {
				break;
			}
			function = function.substring(0, fIndex)
					+ "c"
					+ function.substring(fIndex + 3);
		}
		while (true) {
			int fIndex = function.indexOf("tan");
			if (fIndex == -1) {
				break;
			}
			function = function.substring(0, fIndex)
					+ "t"
					+ function.substring(fIndex + 3);
		}
		while (true) {
			int fIndex = function.indexOf("cot");
			if (fIndex == -1) {
				break;
			}
			function = function.substring(0, fIndex)
					+ "C"
					+ function.substring(fIndex + 3);
		}
		while (true) {
			int fIndex = function.indexOf("sqrt");
			if (fIndex == -1) {
				break;
			}
			function = function.substring(0, fIndex)
					+ "r"
					+ function.substring(fIndex + 4);
		}
		while (true) {
			int fIndex = function.indexOf("ln");
			if (fIndex == -1) {
				break;
			}
			function = function.substring(0, fIndex)
					+ "l"
					+ function.substring(fIndex + 2);
		}
		while (true) {
			int fIndex = function.indexOf("log");
			if (fIndex == -1) {
				break;
			}
			function = function.substring(0, fIndex)
					+ "L" /* "log(base, x)" */
					+ function.substring(fIndex + 3);
		}
		while (true) {
			int fIndex = function.indexOf("pi");
			if (fIndex == -1) {
				break;
			}
			function = function.substring(0, fIndex)
					+ "p"
					+ function.substring(fIndex + 2);
		}
	} else {
		System.out.println("Function not set.");
		return 1;
	}
	    return 0;
	}

	/**
	 * The stacks are local, so one parser can be evaluated at many x values.
	 */
	public byte getNumber(double x) {
		double acc, nextNumber;
		int i, tmpIndex;
		boolean lastchr;
		char chr, preAction, Action;

		if (function.length() == 0) {
			System.out.println("Function not set.");
			return 1;
		}
		if (!parsed)
			parse();

		String func = new String(function);

		Stack NumStack = new Stack();
		Stack SignStack = new Stack();

		// The '(' sentinel is closed by the ')' that the end of the text becomes; the loop runs
		// one step past the last character for that purpose.
		SignStack.push(new Character('('));
		try {
			lastchr = false;
			tmpIndex = -1;
			double tmp;
			boolean openNegativeNumber = false;
			boolean openNumber = false;
			for (i = 0; i <= func.length(); i++) {
	    		chr = 0;
	    		if (i == func.length()) {
	    			lastchr = true;
	    		} else {
					chr = func.charAt(i);
	    		}
				if (chr >= '0' && chr <= '9' || chr == '.') { // Character
					if (tmpIndex == -1) {
						tmpIndex = i;
						openNumber = true;
					}
				} else if (chr == '-'
						&& (i == 0 || actPriority(func.charAt(i - 1)) != -1)) {
					/*
					 * jesli unarny jest na poczatku funkcji albo gdy po nazwie
					 * innej operacji czyli +-*;/^ to dodajemy -1 zeby
					 * (-result+5) oznaczalo ((0-1)*result + 5)
					 */

					NumStack.push(new Double(-1d));
					// A minus at the start or after an operator, '(' or function letter becomes -1
					// times what follows; since ^ outranks *, -x^2 evaluates as -(x^2).
					SignStack.push(new Character('*'));
				} else if (chr == 'x' || chr == 'p' || chr == 'e' || chr == '+'
						|| chr == '-' || chr == '*' || chr == '/' || chr == '^'
						|| chr == '%' || chr == 's' || chr == 'c' || chr == 't'
						|| chr == 'C' || chr == 'r' || chr == 'l' || chr == 'L'
						|| chr == '(' || chr == ')' || lastchr) {

					if (openNumber) {
						// A malformed number such as 1.2.3 makes Double.valueOf throw
						// NumberFormatException, which this method does not catch.
						tmp = Double.valueOf(func.substring(tmpIndex, i));
						if (openNegativeNumber) {
							tmp = -tmp;
							openNegativeNumber = false;
						}
						NumStack.push(new Double(tmp));
						tmpIndex = -1;
						openNumber = false;
					}

					if ((chr == 'x' || chr == 'p' || chr == 'e' || chr == '('
							|| chr == 's' || chr == 'c' || chr == 't'
							|| chr == 'C' || chr == 'r' || chr == 'l')
							&& i > 0 && !lastchr) {
						// Oznakowanie Znakiem Mnozenia
						char prevChr = func.charAt(i - 1);
						// An '@' is inserted before the current character and handled as an
						// operator this round; the character itself is read on the next step. '@'
						// ranks above * and /, so 2x+1 becomes 2@x+1 and 1/2x means 1/(2x).
						if ((prevChr >= '0' && prevChr <= '9')
								|| prevChr == '.' || prevChr == ')'
								|| prevChr == 'x' || prevChr == 'p'
								|| prevChr == 'e') {
							chr = '@'; 		/* Symbol mnozenia. */
							func = func.substring(0, i) + "@"
									+ func.substring(i);
						}
					}

					if (chr == 'x') {
						NumStack.push(new Double(x));
					} else if (chr == 'p') {
						NumStack.push(new Double(Math.PI));
					} else if (chr == 'e') {
						NumStack.push(new Double(Math.E));
					} else {
						if (!lastchr)
							SignStack.push(new Character(chr));
						else
							SignStack.push(new Character(')'));

						// Pairs the newest operator with the one beneath it: if the lower one
						// ranks at least as high it is applied, otherwise it goes back and the
						// loop stops. ')' ranks -1, so it applies everything down to the nearest
						// '(' and the pair is dropped.
						while (NumStack.size() > 1 || SignStack.size() > 0) {
							if (((Character) SignStack.peek()).charValue() == '(')
								break; /* Czekamy do nawiasu zamykajacego. */
							/* Bierzemy ze stosu nowa akcje. */
							Action = ((Character) SignStack.pop()).charValue();
							preAction = ((Character) SignStack.pop())
									.charValue();
							if (preAction == '(' && Action == ')')
								continue;
							if (actPriority(preAction) >= actPriority(Action)) {
								if (actPriority(preAction) == 9) {
									/* funkcja */
									acc = makeAction(preAction,
											((Double) NumStack.pop())
													.doubleValue());
								} else {
									// The top number is the right operand, so 8-3 gives 8 - 3.
									nextNumber = ((Double) NumStack.pop())
											.doubleValue(); // the second number
									acc = ((Double) NumStack.pop())
											.doubleValue(); // the first number
									acc = makeAction(preAction, acc, nextNumber);
								}

								NumStack.push(new Double(acc));
							} else
								SignStack.push(new Character(preAction));

							SignStack.push(new Character(Action));

							if (actPriority(preAction) < actPriority(Action))
								break;
						}
					}
				} else {
					System.out.println("UnknownSymbol: " + chr);
					return 1;
				}
			}

			// Input such as x+ empties the number stack during reduction and returns 1 through the
			// catch.
			Number = ((Double) NumStack.pop()).doubleValue();
		} catch (EmptyStackException e) {
			System.out.println("EmptyStack");
			return 1;
		}
		return 0;
	}

	/**
	 * -1 marks anything that is not an operator, '(' or function letter, which is how getNumber
	 * tells a binary minus from a unary one.
	 */
	private int actPriority(char chr)
	{
		switch (chr) {
		case '@':
			return 4;
		case '^':
			return 5;
		case 's':
		case 'c':
		case 't':
		case 'C':
		case 'r':
		case 'l':
			return 9;
		case 'L':
			return 8;
		case '+':
		case '-':
			return 1;
		case '*':
		case '/':
			return 3;
		case '%':
			return 2;
		case '(':
			return 0;
		default:
			return -1;
		}
	}

	/**
	 * 'L' gives the logarithm of b in base a, so a = 2 and b = 8 give about 3; an unknown action
	 * yields 0.
	 */
	private double makeAction(char action, double a, double b) {
		switch (action) {
		case '@':
		case '*':
			return a * b;
		case '^':
			return Math.pow(a, b);
		case '+':
			return a + b;
		case '-':
			return a - b;
		case '/':
			return a / b;
		case '%':
			return a % b;
		case 'L':
			return Math.log(b) / Math.log(a);
		}
		return 0f;
	}

	/**
	 * 'C' is the cotangent, 1 / tan(a); an unknown letter yields 0.
	 */
	private double makeAction(char action, double a) {
		switch (action) {
		case 's':
			return Math.sin(a);
		case 'c':
			return Math.cos(a);
		case 'l':
			return Math.log(a);
		case 't':
			return Math.tan(a);
		case 'C':
			return 1/Math.tan(a);
		case 'r':
			return Math.sqrt(a);
		}
		return 0f;
	}
}
