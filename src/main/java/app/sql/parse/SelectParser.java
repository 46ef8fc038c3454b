/*
 * Parses one SELECT statement into table references, column trees, a condition tree, and GROUP BY
 * and ORDER BY column lists, which are kept in fields read through getters. setSql strips comments
 * and one trailing semicolon and clears earlier results, an optional setParamMap binds bare "?"
 * placeholders by position, and parse then splits the token stream into clause texts. parse
 * rewrites CROSS JOIN and INNER JOIN into comma lists, moves ON conditions to the front of WHERE,
 * and hands each clause to parseFromTables, parseColumns or parseWhereClause. One placeholder
 * counter is shared by every parseColumn call, so "?" numbers follow the order in which clauses
 * are parsed.
 */
package app.sql.parse;

import app.dravovik.Column;
import app.dravovik.Column2;
import app.dravovik.Comparison;
import app.dravovik.ConditionGroup;
import app.dravovik.ObjectName;
import app.sql.parse2.SqlFunctions;
import app.sql.parse2.Tokenizer;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import midavia.common.ValueUtil;

public class SelectParser {
	/**
	 * Keys of the map returned by parseFromClause; parse reads both back to get the rewritten
	 * table list and the collected ON conditions.
	 */
	private static final String fromNewKey = "fromNEW";
	private static final String whereStartKey = "whereSTART";

	/**
	 * Holds the text produced by normalizeSql; the result fields below are filled by parse and
	 * cleared again by setSql.
	 */
	private String sql;
	private ArrayList selectColumns;
	private ArrayList fromTables;
	/**
	 * Either a ConditionGroup, when the top level splits into two or more OR or AND parts, or a
	 * single Comparison; it stays null when there is no WHERE.
	 */
	private Object whereClause;
	private ArrayList groupByColumns;
	private ArrayList orderByColumns;
	/**
	 * Used only to reach the connection; it may be null, and getConnection then returns null.
	 */
	private final Statement statement;
	/**
	 * Keys are Integer positions starting at 1, because nextParamIndex increments before it looks
	 * up a key; a null map turns placeholder binding off.
	 */
	private HashMap paramMap;
	private int paramIndex;

	public SelectParser(Statement statement) {
		super();
		this.statement = statement;
		paramMap = null;
	}
	/**
	 * Accepts "name", "name alias" or "name AS alias". For example "emp AS e" gives name emp and
	 * alias e, while "emp x e" throws because the middle token fails isAs. Text with no tokens
	 * returns null.
	 */
	private ObjectName parseTableRef(final String tableDefinition) throws Exception {
		final Tokenizer tokens = SqlFunctions.tokenize(tableDefinition);
		final int tokenCount = tokens.size();
		if (tokenCount <= 0) {
			return null;
		}
		if (tokenCount > 3) {
			throw new SQLException("Sql from afterwards <" + tableDefinition + "> expression invalid!");
		}
		final ObjectName tableRef = new ObjectName(tableDefinition);
		final String tableName = tokens.first();
		tableRef.setName(tableName);
		String tableAlias = null;
		if (tokenCount >= 2) {
			tableAlias = tokens.tokenAt(1);
			if (tokenCount >= 3) {
				if (!(SqlFunctions.isAs(tableAlias))) {
					throw new SQLException("from <" + tableName + "> afterwards expression invalid!");
				}
				tableAlias = tokens.tokenAt(2);
			}
		}
		tableRef.setAlias(tableAlias);
		return tableRef;
	}
	/**
	 * The counter advances on every call, even when the map has no such key, so positions stay
	 * aligned with placeholder order; on null the caller parses the "?" as an ordinary expression.
	 */
	private Integer nextParamIndex() {
		if (paramMap == null) {
			return null;
		}
		paramIndex++;
		Integer result = Integer.valueOf(paramIndex);
		if (!(paramMap.containsKey(result))) {
			result = null;
		}
		return result;
	}
	/**
	 * Builds a Column2 tree: it splits off an alias at the top level, binds a bare "?", splits on
	 * + - * /, and otherwise detects a function call; empty text returns null.
	 */
	private Column2 parseColumn(final String sectionName, final String expression,
			final int recursionLevel) throws Exception {
		String expr = SqlFunctions.unwrap(expression);
		if (ValueUtil.isEmpty(expr)) {
			return null;
		}
		String columnAlias = null;
		// Alias detection runs only at level 0. Groups from the arithmetic split are parsed at
		// level + 1, so a trailing word inside them never becomes an alias.
		if (recursionLevel == 0) {
			final Tokenizer columnTokens = SqlFunctions.tokenize(expr);
			final int columnTokenCount = columnTokens.size();
			if (columnTokenCount <= 0) {
				throw new SQLException(sectionName + " includes invalid column!");
			}
			int aliasTokenCount = 0;
			// Examples: "price * qty AS total" has two alias tokens and "price p" has one. "COUNT
			// (x)" (last token parenthesized) and "a + b" (second-to-last is an operator) have
			// none.
			if ((columnTokenCount >= 3) && (SqlFunctions.isAs(columnTokens.tokenAt(columnTokenCount - 2)))) {
				aliasTokenCount = 2;
			} else if (columnTokenCount >= 2) {
				final String lastToken = columnTokens.last();
				final String secondLastToken = columnTokens.penultimate();
				if (SqlFunctions.isStar(lastToken) || SqlFunctions.isParenthesized(lastToken) ||
						SqlFunctions.isArithmeticOperator(secondLastToken)) {
					aliasTokenCount = 0;
				} else {
					aliasTokenCount = 1;
				}
			}
			if (aliasTokenCount >= 1) {
				columnAlias = columnTokens.last();
				// The expression becomes tokens 0 through count - aliasTokenCount - 1; with five
				// tokens and "AS total" that is "price * qty".
				expr = SqlFunctions.unwrap(columnTokens.rangeText(0, columnTokenCount - aliasTokenCount - 1));
			}
		}
		final Column2 column = new Column2(expr, columnAlias);
		// a bare "?" is bound to the next parameter value
		if ((paramMap != null) && (ValueUtil.isEqualNullSafe(expr, "?"))) {
			// A "?" that carries an alias is not bound and falls through to the arithmetic parsing
			// below.
			if (columnAlias == null) {
				// On a hit the column is named "Prm" plus the position, so the third placeholder
				// is "Prm3". Its value comes from a Column built on the map value, and the method
				// returns before arithmetic parsing.
				final Integer prmIdx = nextParamIndex();
				if (prmIdx != null) {
					final Object objParam = paramMap.get(prmIdx);
					final String paramName = "Prm" + prmIdx;
					column.setName(paramName);
					final Column prmColumn = new Column(paramName, objParam);
					column.setColumn(prmColumn);
					column.setValue(prmColumn.getValue());
					column.setParameter(true);
					return column;
				}
			}
		}
		// The split below works on the arithmetic tokens: + and - split first, and * and / split
		// only while no + or - has been seen.
		final Tokenizer exprTokens = SqlFunctions.tokenizeArithmetic(expr);
		final int exprTokenCount = exprTokens.size();
		if (exprTokenCount <= 0) {
			return null;
		}
		ArrayList additiveGroups = null;
		ArrayList multiplicativeGroups = null;
		Column2 currentAdditiveGroup = null;
		Column2 currentMultiplicativeGroup = null;
		int tokenIndex = 0;
		// Runs only with two or more tokens. It makes one pass per token plus one extra pass at
		// tokenIndex == exprTokenCount, which uses a synthetic operator to flush the pending
		// group.
		while ((exprTokenCount >= 2) && (tokenIndex <= exprTokenCount)) {
			final String token;
			if (tokenIndex < exprTokenCount) {
				token = exprTokens.tokenAt(tokenIndex);
				// contains is also true for an empty token, so empty tokens are skipped like
				// blanks.
				if (" \t\n\r\f".contains(token)) {
					tokenIndex++;
					continue;
				}
				// The first non-blank token opens both pending groups. A leading minus is consumed
				// and only kept as the group sign, so "-a" ends with one group of sign '-' and
				// text "a".
				if (currentAdditiveGroup == null) {
					byte groupOp = '+';
					final boolean minusExpression = SqlFunctions.isMinus(token);
					if (minusExpression) {
						groupOp = '-';
					}
					currentAdditiveGroup = new Column2(groupOp);
					currentMultiplicativeGroup = new Column2(groupOp);
					if (minusExpression) {
						tokenIndex++;
						continue;
					}
				}
			} else {
				// "+" flushes the pending additive group once a +/- split exists; otherwise "*"
				// flushes the pending multiplicative group.
				token = (additiveGroups != null) ? "+" : "*";
			}
			if (SqlFunctions.isPlusOrMinus(token)) {
				if (ValueUtil.isNotEmpty(currentAdditiveGroup.getExpression())) {
					if (additiveGroups == null) {
						additiveGroups = new ArrayList();
					}
					additiveGroups.add(currentAdditiveGroup);
				}
				if (tokenIndex < exprTokenCount) {
					// The new group takes the sign character as its operator; on the synthetic
					// pass no new group is opened.
					currentAdditiveGroup = new Column2((byte) token.charAt(0));
				}
			} else if ((additiveGroups == null) && SqlFunctions.isMulOrDiv(token)) {
				if (ValueUtil.isNotEmpty(currentMultiplicativeGroup.getExpression())) {
					if (multiplicativeGroups == null) {
						multiplicativeGroups = new ArrayList();
					}
					multiplicativeGroups.add(currentMultiplicativeGroup);
				}
				if (tokenIndex < exprTokenCount) {
					// The additive group keeps the full term text, operator included, so a later +
					// still has "a*b" intact as one term.
					currentAdditiveGroup.appendToken(token);
					currentMultiplicativeGroup = new Column2((byte) token.charAt(0));
				}
			} else {
				// Operand tokens go to the additive group, and to the multiplicative group only
				// while no additive split has happened.
				currentAdditiveGroup.appendToken(token);
				if (additiveGroups == null) {
					currentMultiplicativeGroup.appendToken(token);
				}
			}
			tokenIndex++;
		}
		// Fewer than two groups is not a split. Trace of "a*b+c": additive groups [a*b, +c];
		// multiplicative [a], which is discarded next because additive groups win.
		if ((additiveGroups == null ? 0 : additiveGroups.size()) < 2) {
			additiveGroups = null;
		}
		// additive groups take precedence over multiplicative ones
		if ((additiveGroups == null && multiplicativeGroups != null ? multiplicativeGroups.size() : 0) < 2) {
			multiplicativeGroups = additiveGroups;
		}
		// Each group is parsed at recursionLevel + 1, and the column returns without function
		// detection, so "a*b" later splits into a and *b.
		if (multiplicativeGroups != null) {
			column.setSubColumns(multiplicativeGroups);
			for (int groupIndex = 0; groupIndex < multiplicativeGroups.size(); groupIndex++) {
				final Column2 groupColumn = (Column2) multiplicativeGroups.get(groupIndex);
				groupColumn.setInnerColumn(parseColumn(sectionName, groupColumn.getExpression(),
						recursionLevel + 1), false);
			}
			return column;
		}
		// With no split, the expression column is the single pending group. It is null when the
		// expression had only one token, because the loop did not run.
		column.setExpressionColumn(currentAdditiveGroup);
		// A single arithmetic token is reused; otherwise the column text is tokenized again with
		// the plain tokenizer to look for a call shape.
		Tokenizer functionTokens = (exprTokenCount != 1) ? SqlFunctions.tokenize(column.getExpression()) : exprTokens;
		final int functionTokenCount = functionTokens.size();
		String functionSource = null;
		String functionName = null;
		String functionArgs = null;
		// Two-token shape, for example "SUM (x)": the name must pass isAnyFunction and the second
		// token must be parenthesized.
		if (functionTokenCount == 2) {
			functionName = functionTokens.first();
			if (SqlFunctions.isAnyFunction(functionName)) {
				functionArgs = functionTokens.last();
				if (SqlFunctions.isParenthesized(functionArgs)) {
					functionSource = functionName;
				}
			}
		} else if (functionTokenCount == 1) {
			final String firstToken = functionTokens.first();
			final int parenIndex = firstToken.indexOf("(");
			if (parenIndex >= 3) {
				functionName = firstToken.substring(0, parenIndex);
				if (SqlFunctions.isAnyFunction(functionName)) {
					functionArgs = firstToken.substring(parenIndex);
					if (SqlFunctions.isParenthesized(functionArgs)) {
						functionSource = functionName;
					}
				}
			}
		}
		// Arguments are unwrapped and parsed as a comma list at the same recursion level, so at
		// the top level each argument also gets alias detection.
		if (ValueUtil.isNotEmpty(functionSource)) {
			column.setFunctionName(functionSource);
			column.setSubColumns(parseColumns(sectionName, SqlFunctions.unwrap(functionArgs), recursionLevel));
		}
		return column;
	}
	/**
	 * Splits the clause on commas and parses each item; blank input returns null. sectionName
	 * appears in error messages and selects the ORDER handling.
	 */
	public ArrayList parseColumns(
			final String sectionName,
			final String columnsClause,
			final int recursionLevel) throws Exception {
		final String clause = ValueUtil.trimText(columnsClause);
		if (ValueUtil.isEmpty(clause)) {
			return null;
		}
		final Tokenizer clauseTokens = SqlFunctions.tokenize(clause, ",", false);
		final int tokenCount = clauseTokens.size();
		if (tokenCount <= 0) {
			return null;
		}
		final ArrayList columns = new ArrayList();
		for (int i = 0; i < tokenCount; i++) {
			final Column2 column = parseColumn(sectionName, ValueUtil.trimText(clauseTokens.tokenAt(i)), recursionLevel);
			// In ORDER lists the alias slot holds the direction. "name DESC" yields alias DESC,
			// which becomes ascending false with the alias cleared; other aliases are left as they
			// are.
			if (SqlFunctions.isOrder(sectionName)) {
				final String modifier = column.getAlias();
				if (SqlFunctions.isAsc(modifier)) {
					column.setAscending(true);
					column.setAlias(null);
				} else if (SqlFunctions.isDesc(modifier)) {
					column.setAscending(false);
					column.setAlias(null);
				}
			}
			columns.add(column);
		}
		return columns;
	}
	/**
	 * Used with contains, so a token counts as blank when it is any substring of these characters,
	 * including the empty string.
	 */
	private static final String SPACE_CHARS = " \t\n\r\f";

	private String stripBlockComments(
			final String inp, final int start) {
		if (ValueUtil.lengthOf(inp) == 0) {
			return inp;
		}
		final int startIdx = inp.indexOf("/*", start);
		if (startIdx < 0) {
			return inp;
		}
		final int endIdx = inp.indexOf("*/", startIdx + 2);
		if (endIdx < startIdx) {
			return inp;
		}
		final int in = findUnquotedIndex(inp, start,
				startIdx, endIdx);
		// The returned quote index always exceeds endIdx, so it is positive; the search resumes
		// just past the closing quote.
		if (in > 0) {
			return stripBlockComments(inp, in + 1);
		}
		final String rs = inp.substring(endIdx + 2);
		return stripBlockComments(
				(startIdx > 0) ? (inp.substring(0, startIdx) + rs) : rs, start);
	}
	// Returns the index of the closing quote when [startIdx, endIdx] lies inside a quoted literal, otherwise -1.
	private int findUnquotedIndex(final String text, final int start,
			final int startIdx, final int endIdx) {
		// Pairs quotes from start; currIdx is the open quote or -1. A doubled quote closes and
		// reopens. The scan stops at the first position at or after startIdx with no quote open,
		// meaning the marker is outside any literal.
		final int count = ValueUtil.lengthOf(text);
		int currIdx = -1;
		for (int i = start; i < count; i++) {
			if (text.charAt(i) == '\'') {
				if (currIdx < 0) {
					currIdx = i;
				} else {
					// Only a pair that opened before the marker and closes after endIdx encloses
					// it.
					if (i > endIdx) {
						if (currIdx < startIdx) {
							return i;
						}
					}
					currIdx = -1;
				}
			}
			if (i >= startIdx) {
				if (currIdx < 0) {
					break;
				}
			}
		}
		return -1;
	}
	/**
	 * Removes "--" comments up to and including the line break, recursing until no unquoted "--"
	 * remains.
	 */
	private String stripLineComments(
			final String inp, final int start) {
		if (ValueUtil.lengthOf(inp) == 0) {
			return inp;
		}
		final int startIdx = inp.indexOf("--", start);
		if (startIdx < 0) {
			return inp;
		}
		// The quoted-literal check spans just the two dash characters.
		final int in = findUnquotedIndex(inp, start,
				startIdx, startIdx + 1);
		if (in > 0) {
			return stripLineComments(inp, in + 1);
		}
		String res = null;
		int endIdx = startIdx + 2;
		// Taking the larger index makes "\r\n" remove both characters. When neither character is
		// found the result is -1, and everything after "--" is dropped.
		endIdx = Math.max(inp.indexOf('\n', endIdx), inp.indexOf('\r', endIdx));
		res = inp.substring(0, startIdx);
		if (endIdx > startIdx) {
			// The text after the break is joined straight on, so "a -- x\nb" becomes "a b".
			res += inp.substring(endIdx + 1);
		}
		return stripLineComments(res, start);
	}

	// Rewrites "INNER JOIN ... ON ..." into a plain table list and a starting WHERE condition.
	private HashMap<String, String> parseFromClause(
			final String fromClause) {
		// Each comma item is read token by token: up to two table tokens, INNER, JOIN, the joined
		// table tokens until ON, then every remaining token as the condition. "emp e INNER JOIN
		// dept d ON e.d = d.id" gives "emp e,dept d" and the condition "e.d = d.id".
		final Tokenizer mainTokens = SqlFunctions.tokenize(fromClause, ",", false);
		final int mainCount = mainTokens.size();
		String fromNew = null;
		String whereStart = null;
		String mainToken;
		Tokenizer joinTokens;
		int joinCount, i;
		String tableName, joinedTable, cndOn, token;
		boolean boInner, boJoin, boOn;
		for (int mainIndex = 0; mainIndex < mainCount; mainIndex++) {
			mainToken = mainTokens.tokenAt(mainIndex);
			joinTokens = SqlFunctions.tokenize(mainToken, " ", false);
			joinCount = joinTokens.size();
			tableName = joinedTable = cndOn = null;
			boInner = boJoin = boOn = false;
			for (i = 0; i < joinCount; i++) {
				token = joinTokens.tokenAt(i);
				if (boOn) {
					cndOn = ValueUtil.concatWithSeparator(cndOn, " ", token);
				} else {
					if (boJoin) {
						if (SqlFunctions.isOn(token)) {
							boOn = true;
							continue;
						}
						// joinedTable collects the joined table and its alias, up to ON.
						joinedTable = ValueUtil.concatWithSeparator(joinedTable, " ", token);
					} else {
						if (boInner) {
							if (SqlFunctions.isJoin(token)) {
								boJoin = true;
								continue;
							}
							break;
						}
						if (SqlFunctions.isInner(token)) {
							boInner = true;
						} else {
							// A third token before INNER, or a token other than JOIN after INNER,
							// stops the scan, and the item is then kept unchanged.
							if (i >= 2) {
								break;
							}
							tableName = ValueUtil.concatWithSeparator(tableName, " ", token);
						}
					}
				}
			}
			// An item missing its table, joined table or condition is copied verbatim; conditions
			// from several items are joined with " and ".
			if ((cndOn == null) || (tableName == null) || (joinedTable == null)) {
				fromNew = ValueUtil.concatWithSeparator(fromNew, ",", mainToken);
			} else {
				fromNew = ValueUtil.concatWithSeparator(fromNew, ",", tableName + "," + joinedTable);
				whereStart = ValueUtil.concatWithSeparator(whereStart, " and ", cndOn);
			}
		}
		final HashMap<String, String> map = new HashMap<String, String>();
		map.put(fromNewKey, fromNew);
		map.put(whereStartKey, whereStart);
		return map;
	}
	// Rewrites "CROSS JOIN" into a comma separated table list.
	private String extractTableNames(
			final String fromClause) {
		// Same scan for CROSS JOIN without a condition: "a x CROSS JOIN b y" becomes "a x,b y",
		// and every token after JOIN goes to the joined part.
		final Tokenizer mainTokens = SqlFunctions.tokenize(fromClause, ",", false);
		final int mainCount = mainTokens.size();
		String fromNew = null;
		Tokenizer joinTokens;
		String token, tableName, joinedTable;
		boolean afterJoin, boCross;
		int i, joinCount;
		for (int mainIndex = 0; mainIndex < mainCount; mainIndex++) {
			joinTokens = SqlFunctions.tokenize(mainTokens.tokenAt(mainIndex), " ", false);
			joinCount = joinTokens.size();
			tableName = joinedTable = null;
			boCross = afterJoin = false;
			for (i = 0; i < joinCount; i++) {
				token = joinTokens.tokenAt(i);
				if (afterJoin) {
					joinedTable = ValueUtil.concatWithSeparator(joinedTable, " ", token);
				} else {
					if (boCross) {
						if (SqlFunctions.isJoin(token)) {
							afterJoin = true;
							continue;
						}
						break;
					} else {
						if (SqlFunctions.isCross(token)) {
							boCross = true;
						} else {
							if (i >= 2) {
								break;
							}
							tableName = ValueUtil.concatWithSeparator(tableName, " ", token);
						}
					}
				}
			}
			if ((tableName == null) || (joinedTable == null)) {
				fromNew = ValueUtil.concatWithSeparator(fromNew, ",", mainTokens.tokenAt(mainIndex));
			} else {
				fromNew = ValueUtil.concatWithSeparator(fromNew, ",", tableName + "," + joinedTable);
			}
		}
		return fromNew;
	}

	/**
	 * Splits on OR first and AND second, so AND binds tighter. Each part is parsed again
	 * recursively, with its brackets first removed by unwrap.
	 */
	public Object parseWhereClause(String whereClause) throws Exception {
		whereClause = SqlFunctions.unwrap(whereClause);
		final Tokenizer whereTokens = SqlFunctions.tokenize(whereClause);
		final int tokenCount = whereTokens.size();
		if (tokenCount <= 0) {
			return null;
		}
		ArrayList orClauses = null;
		ArrayList andClauses = null;
		int currentStart = 0;
		int clauseStart = 0;
		int andStart = 0;
		// The extra pass uses a sentinel: "OR" once OR parts exist, otherwise "AND", to flush the
		// trailing part.
		for (int tokenIndex = 0; tokenIndex <= tokenCount;) {
			String token = "OR";
			if (tokenIndex < tokenCount) {
				token = whereTokens.tokenAt(tokenIndex);
			} else if (orClauses == null) {
				token = "AND";
			}
			// rangeText ends at tokenIndex - 1, the token before the keyword. AND splitting stops
			// after the first OR, and AND parts already collected are then ignored.
			if (SqlFunctions.isOr(token)) {
				clauseStart = tokenIndex - 1;
				whereClause = whereTokens.rangeText(currentStart, clauseStart);
				if (ValueUtil.isNotEmpty(whereClause)) {
					if (orClauses == null) {
						orClauses = new ArrayList();
					}
					orClauses.add(whereClause);
				}
				currentStart = tokenIndex + 1;
			} else if ((orClauses == null) && SqlFunctions.isAnd(token)) {
				clauseStart = tokenIndex - 1;
				whereClause = whereTokens.rangeText(andStart, clauseStart);
				if (ValueUtil.isNotEmpty(whereClause)) {
					if (andClauses == null) {
						andClauses = new ArrayList();
					}
					andClauses.add(whereClause);
				}
				andStart = tokenIndex + 1;
			}
			tokenIndex++;
		}
		// Trace of "a = 1 AND b = 2 OR c = 3": OR parts ["a = 1 AND b = 2", "c = 3"], so the
		// result is an OR group whose first member is an AND group.
		final int orCount = orClauses == null ? 0 : orClauses.size();
		ConditionGroup result = null;
		ArrayList<String> clauses = null;
		if (orCount >= 2) {
			result = new ConditionGroup("OR");
			clauses = orClauses;
		}
		final int andCount = andClauses == null ? 0 : andClauses.size();
		if (clauses == null) {
			if (andCount >= 2) {
				result = new ConditionGroup("AND");
				clauses = andClauses;
			}
		}
		// With no AND or OR, the sentinel AND stored the whole text as the first AND part, which
		// is parsed as one comparison.
		if ((clauses == null) || (result == null)) {
			return parseCondition((String) andClauses.get(0));

		}
		for (int i = 0; i < clauses.size(); i++) {
			result.addCondition(parseWhereClause(clauses.get(i)));
		}
		return result;
	}

	/**
	 * Walks comparison tokens and collects the left text, the operator and the right text, then
	 * parses each side as a column.
	 */
	private Comparison parseCondition(
			final String conditionClause) throws Exception {
		final Tokenizer conditionTokens = SqlFunctions.tokenizeComparison(conditionClause);
		final int tokenCount = conditionTokens.size();
		if (tokenCount <= 0) {
			return null;
		}
		final Comparison condition = new Comparison();
		int tokenIndex = 0;
		while (tokenIndex < tokenCount) {
			String token = conditionTokens.tokenAt(tokenIndex);
			// Blank tokens are skipped, so operand text is glued without spaces: "a + 1" becomes
			// "a+1".
			if (SPACE_CHARS.contains(token)) {
				tokenIndex++;
				continue;
			}
			// "NOT " becomes the operator, and a following LIKE is appended to give "NOT LIKE".
			if (SqlFunctions.isNot(token)) {
				token += " ";
			} else if (("=<>!".contains(token)) || SqlFunctions.isLike(token) || SqlFunctions.isIs(token)) {
				final String savedOperator = condition.getOperator();
				// "IS NULL" becomes "=", "IS NOT NULL" becomes "<>"
				if (SqlFunctions.isIs(token)) {
					// The lookahead at +2 steps over one blank token. For "x IS NULL" the operator
					// becomes "=", and the NULL token is then read as the right operand; for "IS
					// NOT NULL" the index jumps 3 and the operator becomes "<>".
					if (SqlFunctions.isNull(conditionTokens.tokenAt(tokenIndex + 2))) {
						tokenIndex++;
						token = "=";
					} else if ((SqlFunctions.isNot(conditionTokens.tokenAt(tokenIndex + 2))) &&
							(SqlFunctions.isNull(conditionTokens.tokenAt(tokenIndex + 4)))) {
						tokenIndex += 3;
						token = "<>";
					}
				}
				if (savedOperator != null) {
					token = savedOperator + token;
				}
			} else if (ValueUtil.isEmpty(condition.getOperator())) {
				String savedValue = condition.getLeft();
				if (savedValue != null) {
					token = savedValue + token;
				}
				condition.setLeft(token);
				tokenIndex++;

				continue;
			} else {
				final String savedValue = condition.getRight();
				if (savedValue != null) {
					token = savedValue + token;
				}
				condition.setRight(token);
				tokenIndex++;
				continue;
			}
			condition.setOperator(token);
			tokenIndex++;
		}
		final String left = condition.getLeft();
		final String right = condition.getRight();
		// Both sides are parsed at level 0, so placeholders in conditions are bound and take the
		// next positions.
		condition.setLeftColumn(parseColumn("WHERE", left, 0));
		condition.setRightColumn(parseColumn("WHERE", right, 0));
		return condition;
	}
	/**
	 * Each comma item becomes a Column. A name longer than 20 characters throws.
	 */
	public List<Column> parseColumnDefs(final String columnDefinitions) throws Exception {
		final String definitionText = SqlFunctions.unwrap(columnDefinitions);
		final Tokenizer columnTokens = SqlFunctions.tokenize(definitionText, ",", false);
		final int tokenCount = columnTokens.size();
		if (tokenCount <= 0) {
			return null;
		}
		final List<Column> columns = new ArrayList<Column>();
		for (int i = 0; i < tokenCount; i++) {
			final Column columnDef = new Column(ValueUtil.trimText(columnTokens.tokenAt(i)));
			final String columnName = columnDef.getName();
			if (ValueUtil.lengthOf(columnName) > 20) {
				throw new SQLException("Column: " + columnName + " name size is too big! Maximum size is 20");
			}
			// The duplicate check ignores case, so "id, ID" throws.
			for (int j = columns.size(), k = 0; k < j; k++) {
				if (ValueUtil.equalsIgnoreCaseSafe(columns.get(k).getName(), columnName)) {
					throw new SQLException(ValueUtil.quoteSingle(columnName) + " named column can not be defined more than one!");
				}
			}
			columns.add(columnDef);
		}
		return columns;
	}
	/**
	 * Parses a comma list of single comparisons in order, with no AND/OR grouping; blank input
	 * returns null.
	 */
	public ArrayList parseConditions(
			final String conditionsClause) throws Exception {
		final String clause = ValueUtil.trimText(conditionsClause);
		if (ValueUtil.isEmpty(clause)) {
			return null;
		}
		final Tokenizer conditionTokens = SqlFunctions.tokenize(clause, ",", false);
		final int tokenCount = conditionTokens.size();
		if (tokenCount <= 0) {
			return null;
		}
		final ArrayList<Comparison> conditions = new ArrayList<Comparison>();
		for (int i = 0; i < tokenCount; i++) {
			conditions.add(parseCondition(ValueUtil.trimText(conditionTokens.tokenAt(i))));
		}
		return conditions;
	}
	/**
	 * Each comma item goes through parseTableRef, so an item with no tokens adds a null entry.
	 */
	private ArrayList parseFromTables(final String fromTablesClause) throws Exception {
		final Tokenizer fromTokens = SqlFunctions.tokenize(ValueUtil.trimText(fromTablesClause), ",", false);
		final int tokenCount = fromTokens.size();
		if (tokenCount <= 0) {
			return null;
		}
		final ArrayList tables = new ArrayList();
		for (int i = 0; i < tokenCount; i++) {
			tables.add(parseTableRef(ValueUtil.trimText(fromTokens.tokenAt(i))));
		}
		return tables;
	}
	/**
	 * Example: "SELECT a FROM t; -- x" loses the comment, changes length and is trimmed, then one
	 * trailing ";" is cut, giving "SELECT a FROM t".
	 */
	private String normalizeSql(final String rawSql) {
		final int originalLength = ValueUtil.lengthOf(rawSql);
		final String withoutBlockComments = stripBlockComments(rawSql, 0);
		final String withoutLineComments = stripLineComments(withoutBlockComments, 0);
		final int strippedLength = ValueUtil.lengthOf(withoutLineComments);
		final String normalized = (originalLength == strippedLength)
				? withoutLineComments
				: ValueUtil.trimText(withoutLineComments);
		if (ValueUtil.lengthOf(normalized) == 0) {
			return normalized;
		}
		final String withoutTrailingSemicolon = normalized.endsWith(";")
				? ValueUtil.chopLast(normalized)
				: normalized;
		return ValueUtil.trimText(withoutTrailingSemicolon);
	}
	/**
	 * Resets the placeholder counter. setSql does not reset it, so parsing again with the same map
	 * needs another call here.
	 */
	public void setParamMap(final HashMap paramMap) {
		this.paramMap = paramMap;
		paramIndex = 0;
	}
	/**
	 * Clears earlier results but does not parse; parse must be called afterwards.
	 */
	public void setSql(final String sql) {
		this.sql = normalizeSql(sql);
		selectColumns = null;
		fromTables = null;
		whereClause = null;
		groupByColumns = null;
		orderByColumns = null;
	}
	public ArrayList getSelectColumns() {
		return selectColumns;
	}
	/**
	 * The catch turns both a null list and an out-of-range index into null.
	 */
	public ObjectName getFromTable(final int index) {
		try {
			return (ObjectName) fromTables.get(index);
		} catch (Exception exc) {
			return null;
		}
	}
	public short getFromTableCount() {
		return (fromTables == null) ? (short) 0 : (short) fromTables.size();
	}
	/**
	 * Compares table names case-insensitively and ignores aliases, so "emp a, emp b" is repeated
	 * for "EMP".
	 */
	public boolean hasRepeatedTable(final String tableName) {
		final short tableCount = getFromTableCount();
		if (tableCount <= 1) {
			return false;
		}
		int matchingCount = 0;
		for (int i = 0; i < tableCount; i++) {
			final ObjectName sTable = getFromTable(i);
			if (sTable == null) {
				continue;
			}
			if (ValueUtil.equalsIgnoreCaseSafe(sTable.getName(), tableName)) {
				matchingCount++;
			}
		}
		return matchingCount >= 2;
	}
	public Object getWhereClause() {
		return whereClause;
	}
	public void setWhereClause(final Object whereClause) {
		this.whereClause = whereClause;
	}
	public Connection getConnection() throws SQLException {
		return (statement == null) ? null : statement.getConnection();
	}
	public String getSql() {
		return sql;
	}
	public Statement getStatement() {
		return statement;
	}
	public ArrayList getGroupByColumns() {
		return groupByColumns;
	}
	public ArrayList getOrderByColumns() {
		return orderByColumns;
	}
	/**
	 * Walks the tokens once and routes each non-blank token into the buffer of the clause opened
	 * last, then validates, rewrites joins and parses each clause.
	 */
	public void parse() throws Exception {
		final String SELECT = "SELECT";
		final String FROM = "FROM";
		final String WHERE = "WHERE";
		final String GROUP_BY = "GROUP BY";
		final String ORDER_BY = "ORDER BY";
		final boolean boTest = ValueUtil.isDetailTestMode();
		if (boTest) {
			ValueUtil.printLine("parseSelect-sql:" + ValueUtil.LINE_SEPARATOR + sql);
		}
		String token = null;
		final Tokenizer srcTokens = SqlFunctions.tokenizeExpression(sql);
		final String srcToken = srcTokens.first();
		// The very first token is checked before blanks are skipped; normalizeSql has already
		// trimmed leading whitespace.
		if (!(SqlFunctions.isSelect(srcToken))) {
			throw new SQLException(ValueUtil.formatMessage("The.sql.starts.with.token.is.not.supported", "<" + srcToken + ">"));
		}
		final int srcTokenCount = srcTokens.size();
		int crossJoinIndex = -1;
		int innerJoinIndex = -1;
		StringBuilder selectText = null;
		StringBuilder setupFrom = null;
		StringBuilder setupWhere = null;
		StringBuilder setupGroupBy = null;
		StringBuilder setupOrderBy = null;
		for (int i = 0; i < srcTokenCount; i++) {
			token = srcTokens.tokenAt(i);
			if (SPACE_CHARS.contains(token)) {
				continue;
			}
			final boolean boSelect = SqlFunctions.isSelect(token);
			if (boSelect) {
				if (selectText != null) {
					throw new SQLException("<" + token + "> expression used too much!");
				}
				selectText = new StringBuilder();
				continue;
			}
			final boolean boFrom = SqlFunctions.isFrom(token);
			if (boFrom) {
				if (selectText == null) {
					throw new SQLException("<" + token + "> expression previous <" + SELECT + "> unknown!");
				}
				if (setupFrom != null) {
					throw new SQLException("<" + token + "> expression used too much!");
				}
				setupFrom = new StringBuilder();
				continue;
			}
			final boolean boWhere = SqlFunctions.isWhere(token);
			if (boWhere) {
				if (setupFrom == null) {
					throw new SQLException("<" + token + "> expression previous <" + FROM + "> unknown!");
				}
				if (setupGroupBy != null) {
					throw new SQLException("<" + token + "> expression previous <" + GROUP_BY + "> invalid!");
				}
				if (setupOrderBy != null) {
					throw new SQLException("<" + token + "> expression previous <" + ORDER_BY + "> invalid!");
				}
				if (setupWhere != null) {
					throw new SQLException("<" + token + "> expression used too much!");
				}
				setupWhere = new StringBuilder();
				continue;
			}
			final boolean boGroup = SqlFunctions.isGroup(token);
			final boolean boOrder = SqlFunctions.isOrder(token);
			if (boGroup || boOrder) {
				// look for the next non-blank token, which must be BY
				short x = 1;
				String ct = null;
				// Scans past blank tokens; a null token ends the scan.
				while (x <= Short.MAX_VALUE) {
					ct = srcTokens.tokenAt(i + x);
					if (ct == null) {
						break;
					}
					if (SPACE_CHARS.indexOf(ct) < 0) {
						break;
					}
					x++;
				}
				// GROUP or ORDER not followed by BY falls through and is appended as an ordinary
				// token.
				if (SqlFunctions.isBy(ct)) {
					if (boGroup) {
						if (setupFrom == null) {
							throw new SQLException("<" + token + "> expression previous <" + FROM + "> unknown!");
						}
						if (setupOrderBy != null) {
							throw new SQLException("<" + token + "> expression previous <" + ORDER_BY + "> invalid!");
						}
						if (setupGroupBy != null) {
							throw new SQLException("<" + token + "> expression used too much!");
						}
						setupGroupBy = new StringBuilder();
						// Jumping to the BY token keeps BY out of the clause text.
						i += x;
						continue;
					}
					if (setupFrom == null) {
						throw new SQLException("<" + token + "> expression previous <" + FROM + "> unknown!");
					}
					if (setupOrderBy != null) {
						throw new SQLException("<" + token + "> expression used too much!");
					}
					setupOrderBy = new StringBuilder();
					i += x;
					continue;
				}
			}
			// Later clauses are checked first. The order checks above allow only SELECT, FROM,
			// WHERE, GROUP BY, ORDER BY, so the last opened clause gets the token.
			if (setupOrderBy != null) {
				SqlFunctions.appendWithSpace(setupOrderBy, token);
				continue;
			}
			if (setupGroupBy != null) {
				SqlFunctions.appendWithSpace(setupGroupBy, token);
				continue;
			}
			if (setupWhere != null) {
				SqlFunctions.appendWithSpace(setupWhere, token);
				continue;
			}
			if (setupFrom != null) {
				// The first CROSS or INNER position is kept but used only as a flag for the
				// rewrites below.
				if (SqlFunctions.isCross(token)) {
					if (crossJoinIndex < 0) {
						crossJoinIndex = i;
					}
				} else if (SqlFunctions.isInner(token)) {
					if (innerJoinIndex < 0) {
						innerJoinIndex = i;
					}
				}
				SqlFunctions.appendWithSpace(setupFrom, token);
				continue;
			}
			if (selectText != null) {
				SqlFunctions.appendWithSpace(selectText, token);
			}
		}
		// SELECT and FROM must exist and be non-empty, and any opened WHERE, GROUP BY or ORDER BY
		// must have text.
		if (selectText == null) {
			throw new SQLException(ValueUtil.getResource("screen.Sql.clause.invalid") + " <" + SELECT + "> " + ValueUtil.getResource("screen.missing"));
		}
		String sSelect = selectText.toString();
		if (ValueUtil.isEmpty(sSelect)) {
			throw new SQLException(ValueUtil.getResource("screen.Sql.clause.invalid") + " <" + SELECT + "> " + ValueUtil.getResource("screen.set.is.unknown"));
		}
		if (setupFrom == null) {
			throw new SQLException(ValueUtil.getResource("screen.Sql.clause.invalid") + " <" + FROM + "> " + ValueUtil.getResource("screen.missing"));
		}
		String sFrom = setupFrom.toString();
		if (ValueUtil.isEmpty(sFrom)) {
			throw new SQLException(ValueUtil.getResource("screen.Sql.clause.invalid") + " <" + FROM + "> " + ValueUtil.getResource("screen.set.is.unknown"));
		}
		String sWhere = null;
		String sGroupBy = null;
		String sOrderBy = null;
		if (setupWhere != null) {
			sWhere = setupWhere.toString();
			if (ValueUtil.isEmpty(sWhere)) {
				throw new SQLException(ValueUtil.getResource("screen.Sql.clause.invalid") + " <" + WHERE + "> " + ValueUtil.getResource("screen.set.is.unknown"));
			}
		}
		if (setupGroupBy != null) {
			sGroupBy = setupGroupBy.toString();
			if (ValueUtil.isEmpty(sGroupBy)) {
				throw new SQLException(ValueUtil.getResource("screen.Sql.clause.invalid") + " <" + GROUP_BY + "> " + ValueUtil.getResource("screen.set.is.unknown"));
			}
		}
		if (setupOrderBy != null) {
			sOrderBy = setupOrderBy.toString();
			if (ValueUtil.isEmpty(sOrderBy)) {
				throw new SQLException(ValueUtil.getResource("screen.Sql.clause.invalid") + " <" + ORDER_BY + "> " + ValueUtil.getResource("screen.set.is.unknown"));
			}
		}
		// CROSS JOIN is rewritten first, so a FROM that uses both join kinds passes through both
		// rewrites.
		if (crossJoinIndex >= 0) {
			sFrom = extractTableNames(sFrom);
		}
		if (innerJoinIndex >= 0) {
			final HashMap<String, String> map = parseFromClause(sFrom);
			final String fromNew = (map == null) ? null : map.get(fromNewKey);
			if (ValueUtil.isNotEmpty(fromNew)) {
				final String whereStart = map.get(whereStartKey);
				if (ValueUtil.isNotEmpty(whereStart)) {
					if (sWhere != null) {
						// ON conditions are placed in front of the bracketed WHERE text, joined
						// with " and ", so an OR in the WHERE text can not undo them.
						sWhere = whereStart + " and (" + sWhere + ")";
					} else {
						sWhere = whereStart;
					}
				}
				sFrom = fromNew;
			}
		}
		// FROM is parsed, then SELECT, WHERE, GROUP BY and ORDER BY; placeholder positions are
		// handed out in this order, with ON conditions ahead of the original WHERE text.
		fromTables = parseFromTables(sFrom);
		if (boTest) {
			ValueUtil.printLine("listFromTable:" + fromTables);
		}
		selectColumns = parseColumns(SELECT, sSelect, 0);
		if (boTest) {
			ValueUtil.printLine("listSelectColumn:" + selectColumns);
		}
		if (sWhere != null) {
			whereClause = parseWhereClause(sWhere);
			if (boTest) {
				ValueUtil.printLine("objWhereClauseSet:" + whereClause);
			}
		}
		if (sGroupBy != null) {
			groupByColumns = parseColumns("GROUP", sGroupBy, 0);
			if (boTest) {
				ValueUtil.printLine("listGroupByColumn:" + groupByColumns);
			}
		}
		if (sOrderBy != null) {
			orderByColumns = parseColumns("ORDER", sOrderBy, 0);
			if (boTest) {
				ValueUtil.printLine("listOrderByColumn:" + orderByColumns);
			}
		}
	}
}
