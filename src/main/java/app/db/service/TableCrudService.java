/*
 * Runs row-level operations (paged query, single-row select, insert, update, delete) and metadata
 * listing against a JDBC connection, and hands all SQL execution and metadata reads to a shared
 * SqlDao. For select, update and delete, a row is identified by the first unique index whose
 * columns all have non-empty values in the request. That index becomes a WHERE clause, either as
 * literal text (select) or as ? placeholders with a matching value list (update, delete). Column
 * names from requests are matched case-insensitively against table metadata, and the metadata
 * spelling is what goes into the SQL. Insert and update trim string values, enforce the
 * display-size limit and the not-null flag, and convert other values through SqlTypes before
 * binding.
 */
package app.db.service;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.error.ApiErrors;
import app.sql.JdbcSqlDao;
import app.sql.SqlDao;
import app.support.io.SqlTypes;
import app.support.io.ValueConverter;
import midavia.sdaresthttp.dto.ColDataDTO;
import midavia.sdaresthttp.dto.ColMetaDTO;
import midavia.sdaresthttp.dto.ColOrderByDTO;
import midavia.sdaresthttp.dto.ColSelectDTO;
import midavia.sdaresthttp.dto.ColWhereDTO;
import midavia.sdaresthttp.dto.DbLoginDTO;
import midavia.sdaresthttp.dto.IndexMetaDTO;
import midavia.sdaresthttp.dto.QueryResponseDTO;
import midavia.sdaresthttp.dto.RowRequestDTO;
import midavia.sdaresthttp.dto.RowResponseDTO;
import midavia.sdaresthttp.model.IndexInfo;
import midavia.sdaresthttp.model.QueryParams;

public class TableCrudService extends BaseDbConnector implements DbMetaOperations {
	/**
	 * Created on the first getInstance call and shared by all later callers.
	 */
	private static TableCrudService instance;
	private final double ratio = 1.3;
	private SqlDao dao;

	/**
	 * Takes the DAO singleton and passes it to the inherited setListener, so the base connector
	 * and this service share one DAO.
	 */
	private TableCrudService() {
		dao = JdbcSqlDao.getInstance();
		setListener(dao);
	}

	public static TableCrudService getInstance() {
		if (instance == null) {
			instance = new TableCrudService();
		}
		return instance;
	}

	/**
	 * Walks the unique indexes in the order listIndexes gives them: unique ones first, fewest
	 * columns first. The smallest key fully present in the request therefore wins. Example: with
	 * indexes "ID" and "CODE,REGION" and a request holding only CODE and REGION, ID is missing, so
	 * the first index is dropped and the result is "CODE = <value> and REGION = <value>", each
	 * value formatted by SqlTypes.formatSqlValue.
	 */
	private String buildUniqueWhereClause(Connection conn, String dbName, String tableName, List<ColDataDTO> listColData)
			throws SQLException {
		String whereClause = null;
		// Remembers the first index's column list, used only in the final error message.
		String strIndexColNames = null;
		// listIndexes returns null when the DAO reports no index rows, so this check must reject
		// that case before the loop.
		List<IndexMetaDTO> listIndexUniqueMeta = listIndexes(conn, dbName, tableName, true);
		int size = ValueConverter.sizeOf(listIndexUniqueMeta);
		if (size == 0) {
			throw new SQLException(dbName + "." + tableName + ".listIndexUniqueMeta is EMPTY!");
		}
		List<ColMetaDTO> listColumnMetaData = listColumnMetas(conn, dbName, tableName);
		for (int i = 0; i < size; i++) {
			IndexMetaDTO idxMetaDto = listIndexUniqueMeta.get(i);
			String indexColNames = idxMetaDto.getIndexColumns();
			if (strIndexColNames == null) {
				strIndexColNames = indexColNames;
			}
			String[] indexColumnNames = ValueConverter.splitTrimmed(indexColNames, ",");
			int len = ValueConverter.lengthOf(indexColumnNames);
			for (int j = 0; j < len; j++) {
				String columnName = indexColumnNames[j];
				ColDataDTO colDataDTO = findColData(listColData, columnName);
				Object columnData = (colDataDTO == null) ? null : colDataDTO.getData();
				// A missing or empty value for any column abandons the whole index, and the clause
				// is reset so that conditions already built for it do not carry over to the next
				// index.
				if (ValueConverter.isEmptyValue(columnData)) {
					whereClause = null;// discard
					break;
				} else {
					ColMetaDTO dto = findColMeta(listColumnMetaData, columnName);
					if (dto == null) {
						throw new SQLException(dbName + "." + tableName + " has no column name:" + columnName);
					}
					whereClause = ValueConverter.joinWithAnd(whereClause,
							columnName + " = " + SqlTypes.formatSqlValue(columnData, dto.getColumnTypeName()));
				}
			}
			// Stops at the first index whose columns were all supplied.
			if (whereClause != null) {
				break;
			}
		}
		// Reached when no unique index was fully supplied. The message names the columns of the
		// first index.
		if (whereClause == null) {
			throw new SQLException(dbName + "." + tableName + " indexUniqueColumns:" + strIndexColNames + " required!");
		}
		return whereClause;
	}

	/**
	 * Whitelist check on the operator text. The caller collapses whitespace first, and
	 * lower-casing with Locale.ROOT lets "LIKE" or "Is Not" match. Anything else, such as "in" or
	 * "between", returns false.
	 */
	private boolean isComparisonOperator(String expr) {
		String op = expr.toLowerCase(Locale.ROOT);
		String[] allowed = { "=", "<>", "!=", "<", ">", "<=", ">=", "like", "not like", "is", "is not" };
		for (String a : allowed) {
			if (a.equals(op)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Case-insensitive lookup. With duplicate names the first entry wins, and the result is null
	 * when the name is absent.
	 */
	private ColDataDTO findColData(List<ColDataDTO> listColData, String columnName) {
		int size = ValueConverter.sizeOf(listColData);
		for (int i = 0; i < size; i++) {
			ColDataDTO colDataDTO = listColData.get(i);
			if (ValueConverter.equalsIgnoreCase(columnName, colDataDTO.getColumnName())) {
				return colDataDTO;
			}
		}
		return null;
	}

	/**
	 * Builds "Select * From <table>" plus the literal clause and reads the first row through
	 * queryFirstBytes. The result is used without a null check, so the DAO must return an object.
	 */
	private RowResponseDTO selectRowsByWhere(Connection conn, String dbName, String tableName, String whereClause)
			throws SQLException {
		StringBuilder sbQuery = new StringBuilder();
		sbQuery.append("Select * From " + tableName).append(ValueConverter.LINE_SEPARATOR);
		sbQuery.append("Where " + whereClause);
		String strQuery = sbQuery.toString();
		RowResponseDTO rowDto = dao.queryFirstBytes(conn, strQuery);
		rowDto.setDbName(dbName);
		rowDto.setTableName(tableName);
		return rowDto;
	}

	/**
	 * Same query shape as selectRowsByWhere, but with ? placeholders bound from the value list in
	 * order through queryOne. The list order must therefore match the placeholder order in the
	 * expression.
	 */
	private RowResponseDTO selectRowsByParams(Connection conn, String dbName, String tableName, QueryParams queryParams)
			throws SQLException {
		StringBuilder sb = new StringBuilder();
		sb.append("Select * From " + tableName).append(ValueConverter.LINE_SEPARATOR);
		sb.append("Where " + queryParams.getParamsExpression());
		String strQuery = sb.toString();
		List<Object> listParamValue = queryParams.getListParamValue();
		RowResponseDTO rowDto = dao.queryOne(conn, strQuery, listParamValue);
		rowDto.setDbName(dbName);
		rowDto.setTableName(tableName);
		return rowDto;
	}

	/**
	 * A null or non-positive column size means no limit. Example: with size 10, a 12-character
	 * value throws, while a 10-character value passes.
	 */
	private void validateDataSize(Integer columnSize, String dataStr, String columnName) throws SQLException {
		int size = ValueConverter.toIntOrZero(columnSize);
		if (size > 0 && ValueConverter.length2(dataStr) > size) {
			StringBuilder sb = new StringBuilder();
			sb.append("Column:").append(columnName).append(" data size can be maximum ").append(columnSize)
					.append(" character!");
			throw new SQLException(sb.toString());
		}
	}

	// Unique indexes are kept before non-unique ones, ordered by ascending column count.
	private void addIndexOrdered(List<IndexMetaDTO> listIndexTmp, IndexMetaDTO idxDto) {
		// A non-unique index is always appended. A unique one is inserted before the first
		// non-unique entry, or before the first unique entry that has more columns; equal counts
		// keep arrival order. Example: given [U(A,B), N(C)], adding U(D) puts it at 0, while
		// adding U(E,F) puts it at 1, ahead of N(C).
		int size = listIndexTmp.size();
		if (size == 0 || !idxDto.isIndexUnique()) {
			listIndexTmp.add(idxDto);
		} else {
			int len = ValueConverter.lengthOf(ValueConverter.splitTrimmed(idxDto.getIndexColumns(), ","));
			boolean inserted = false;
			for (int i = 0; i < size; i++) {
				IndexMetaDTO dto = listIndexTmp.get(i);
				boolean b = !dto.isIndexUnique() || len < ValueConverter.lengthOf(ValueConverter.splitTrimmed(dto.getIndexColumns(), ","));
				if (b) {
					listIndexTmp.add(i, idxDto);
					inserted = true;
					break;
				}
			}
			if (!inserted) {
				listIndexTmp.add(idxDto);
			}
		}
	}

	/**
	 * Reuses the connection already held in the login's DbCon. Otherwise it opens one through the
	 * inherited connect with the login's database name and credentials, and stores it back with
	 * updateDbConParams so later calls reuse it.
	 */
	private Connection openConnection(DbLoginDTO dbLogin) throws SQLException {
		Connection conn = dbLogin.getDbCon().getConnection();
		if (conn == null) {
			conn = super.connect(null, dbLogin.getDbName(), dbLogin.getConUserName(),
					dbLogin.getConUserPass());
			dbLogin.updateDbConParams(conn);
		}
		return conn;
	}

	/**
	 * Empty column metadata is treated as an unknown table.
	 */
	private List<ColMetaDTO> listColumnMetas(Connection conn, String dbName, String tableName) throws SQLException {
		List<ColMetaDTO> listColumnMetaData = listColumns(conn, dbName, tableName);
		if (ValueConverter.sizeOf(listColumnMetaData) == 0) {
			throw new SQLException(dbName + "." + tableName + " named table is invalid!");
		}
		return listColumnMetaData;
	}

	/**
	 * Case-insensitive lookup by column name; returns null when no metadata entry matches.
	 */
	private ColMetaDTO findColMeta(List<ColMetaDTO> listColumnMetaData, String columnName) {
		int size = ValueConverter.sizeOf(listColumnMetaData);
		for (int i = 0; i < size; i++) {
			ColMetaDTO dto = listColumnMetaData.get(i);
			if (ValueConverter.equalsIgnoreCase(columnName, dto.getColumnName())) {
				return dto;
			}
		}
		return null;
	}

	/**
	 * Picks the key index exactly as buildUniqueWhereClause does, but emits "COL = ?" terms plus a
	 * parallel value list converted by SqlTypes.fixPreparedColumnData. Example: index "ID,VER"
	 * with values 5 and 2 gives "ID = ? and VER = ?" with the two converted values in that order.
	 */
	private QueryParams buildUniqueWhereParams(Connection conn, String dbName, String tableName,
			List<ColDataDTO> listColData) throws SQLException {
		String whereClause = null;
		String strIndexColNames = null;
		List<Object> listParamValue = null;
		List<IndexMetaDTO> listIndexUniqueMeta = listIndexes(conn, dbName, tableName, true);
		int size = ValueConverter.sizeOf(listIndexUniqueMeta);
		if (size == 0) {
			throw new SQLException(dbName + "." + tableName + ".listIndexUniqueMeta is EMPTY!");
		}
		List<ColMetaDTO> listColumnMetaData = listColumnMetas(conn, dbName, tableName);
		for (int i = 0; i < size; i++) {
			IndexMetaDTO idxMetaDto = listIndexUniqueMeta.get(i);
			String indexColNames = idxMetaDto.getIndexColumns();
			if (strIndexColNames == null) {
				strIndexColNames = indexColNames;
			}
			String[] indexColumnNames = ValueConverter.splitTrimmed(indexColNames, ",");
			int len = ValueConverter.lengthOf(indexColumnNames);
			for (int j = 0; j < len; j++) {
				String columnName = indexColumnNames[j];
				ColDataDTO colDataDTO = findColData(listColData, columnName);
				Object columnData = colDataDTO == null ? null : colDataDTO.getData();
				if (ValueConverter.isEmptyValue(columnData)) {
					whereClause = null;// discard
					// The value list is dropped together with the clause, so values from an
					// abandoned index are never bound.
					listParamValue = null;
					break;
				} else {
					ColMetaDTO dto = findColMeta(listColumnMetaData, columnName);
					if (dto == null) {
						throw new SQLException(dbName + "." + tableName + " has no column name:" + columnName);
					}
					String param = columnName + " = ?";
					if (whereClause == null) {
						// The list is created with the first placeholder, so it is non-null
						// whenever whereClause is.
						listParamValue = new ArrayList<Object>();
						whereClause = param;
					} else {
						whereClause = whereClause + " and " + param;
					}
					// add the param value
					listParamValue.add(
							SqlTypes.fixPreparedColumnData(columnData, dto.getColumnTypeName()));
				}
			}
			if (whereClause != null) {
				break;
			}
		}
		if (whereClause == null) {
			throw new SQLException(dbName + "." + tableName + " indexUniqueColumns:" + strIndexColNames + " required!");
		}
		return new QueryParams(whereClause, listParamValue);
	}

	@Override
	public List<ColMetaDTO> listColumns(Connection conn, String dbName, String tableName)
			throws SQLException {
		return dao.listColumns(conn, dbName, tableName);
	}

	/**
	 * The DAO returns one IndexInfo per indexed column. Consecutive entries with the same index
	 * name are merged into one comma-joined column list, which closes when the next entry has a
	 * different name or the list ends. Example: (PK,ID),(UX,CODE),(UX,REGION) gives PK "ID" and UX
	 * "CODE,REGION". A null isUnique keeps every index; otherwise only indexes whose flag matches
	 * are kept. The method returns null, not an empty list, when the DAO reports nothing.
	 */
	@Override
	public List<IndexMetaDTO> listIndexes(Connection conn, String dbName, String tableName, Boolean isUnique)
			throws SQLException {
		List<IndexInfo> list = dao.listIndexes(conn, dbName, tableName);
		int size = ValueConverter.sizeOf(list);
		if (size == 0) {
			return null;
		}
		IndexMetaDTO idxDto;
		boolean unique;
		String indexColumns = null;
		ArrayList<IndexMetaDTO> listTableIndexMeta = new ArrayList<IndexMetaDTO>();
		for (int i = 0; i < size; i++) {
			IndexInfo idxInfo = list.get(i);
			unique = idxInfo.isUnique();
			if (isUnique == null || isUnique.booleanValue() == unique) {
				String indexName = idxInfo.getIndexName();
				indexColumns = ValueConverter.joinWithComma(indexColumns, idxInfo.getColName());
				// Looks ahead one raw entry to decide whether this entry is the last column of its
				// index, so grouping depends on entries of one index being adjacent.
				if (!ValueConverter.isEqual(indexName, ((i + 1) < size) ? list.get(i + 1).getIndexName() : null)) {
					idxDto = new IndexMetaDTO(tableName, indexName, unique, indexColumns);
					addIndexOrdered(listTableIndexMeta, idxDto);
					indexColumns = null;
				}
			}
		}
		return listTableIndexMeta;
	}

	/**
	 * Returns the DAO's table list for the catalog named by the login, opening or reusing the
	 * login's connection.
	 */
	@Override
	public List<String> listSchemas(DbLoginDTO dbLogin) throws SQLException {
		Connection conn = openConnection(dbLogin);
		String catalog = dbLogin.getDbName();
		return dao.listTables(conn, catalog);
	}

	/**
	 * Builds the SELECT list, then an optional WHERE and an optional ORDER BY, and passes the text
	 * to queryPage with the page number and size. Example: select ["id","NAME","id"] against
	 * columns ID and NAME gives "Select ID,NAME From <table>".
	 */
	@Override
	public QueryResponseDTO queryRows(Connection conn, String dbName, String tableName, List<ColSelectDTO> listSelect,
			List<ColWhereDTO> listWhere, List<ColOrderByDTO> listOrderBy, Integer pageNo, Integer pageSize)
			throws SQLException {
		List<ColMetaDTO> listColumnMetaData = listColumnMetas(conn, dbName, tableName);
		StringBuilder sbQuery;
		String strSelect = null, columnName;
		boolean starSelected = false;
		// Select Part
		int size = ValueConverter.sizeOf(listSelect);
		if (size == 0) {
			// An empty select list is a bad request rather than a SQL error.
			throw ApiErrors.badRequest("queryTable.listColSelect is empty!");
		}
		for (int i = 0; i < size; i++) {
			ColSelectDTO colSelectDTO = listSelect.get(i);
			columnName = colSelectDTO.getColumnName();
			// A "*" entry replaces any columns collected before it. Columns listed after it are
			// still validated but not added.
			if (ValueConverter.isEqual(columnName, "*")) {
				strSelect = columnName;
				starSelected = true;
			} else {
				ColMetaDTO dto = findColMeta(listColumnMetaData, columnName);
				if (dto == null) {
					throw new SQLException(dbName + "." + tableName + " has no column name:" + columnName);
				}
				columnName = dto.getColumnName();
				// Skips a column already present in the list, so duplicates appear once.
				if (!starSelected && ValueConverter.indexOfSplit(strSelect, ",", columnName) < 0) {
					strSelect = ValueConverter.joinWithComma(strSelect, columnName);
				}
			}
		}
		String strQuery = "Select " + strSelect + " From " + tableName;
		// Where Part
		int size2 = ValueConverter.sizeOf(listWhere);
		String strWhere = null;
		String conditionExpr;
		for (int i = 0; i < size2; i++) {
			ColWhereDTO whereDTO = listWhere.get(i);
			columnName = whereDTO.getColumnName();
			ColMetaDTO dto = findColMeta(listColumnMetaData, columnName);
			if (dto == null) {
				throw new SQLException(dbName + "." + tableName + " has no column name:" + columnName);
			}
			columnName = dto.getColumnName();
			conditionExpr = whereDTO.getConditionExpression();
			// Where entries with an empty condition expression are checked for a valid column but
			// add no condition.
			if (!ValueConverter.isEmpty(conditionExpr)) {
				// Collapses runs of whitespace before the whitelist check, so "  NOT   LIKE "
				// becomes "NOT LIKE" and matches "not like".
				conditionExpr = conditionExpr.trim().replaceAll("\\s+", " ");
				if (!isComparisonOperator(conditionExpr)) {
					throw new SQLException("Invalid condition operator for column:" + columnName);
				}
				// The value is written as literal text, formatted by SqlTypes.formatSqlValue for
				// the column's type, and conditions are joined with "and".
				strWhere = ValueConverter.joinWithAnd(strWhere, columnName + " " + conditionExpr + " "
						+ SqlTypes.formatSqlValue(whereDTO.getConditionData(), dto.getColumnTypeName()));
			}
		}
		if (strWhere != null) {
			sbQuery = new StringBuilder();
			sbQuery.append(strQuery).append(ValueConverter.LINE_SEPARATOR);
			sbQuery.append("Where " + strWhere);
			strQuery = sbQuery.toString();
		}
		// OrderBy part
		int size3 = ValueConverter.sizeOf(listOrderBy);
		String strOrderBy = null;
		// Holds one ORDER BY term for the current column.
		String strWhere1; // temp
		Boolean asc;
		for (int i = 0; i < size3; i++) {
			ColOrderByDTO orderByDTO = listOrderBy.get(i);
			columnName = orderByDTO.getColumnName();
			ColMetaDTO dto = findColMeta(listColumnMetaData, columnName);
			if (dto == null) {
				throw new SQLException(dbName + "." + tableName + " has no column name:" + columnName + " for SORT!");
			}
			strWhere1 = dto.getColumnName();
			asc = orderByDTO.getAsc();
			// Only an explicit false adds "desc"; null or true leaves the database's default
			// ascending order.
			if (asc != null && asc.booleanValue() == false) {
				strWhere1 = strWhere1 + " desc";
			}
			strOrderBy = ValueConverter.joinWithComma(strOrderBy, strWhere1);
		}
		if (strOrderBy != null) {
			sbQuery = new StringBuilder();
			sbQuery.append(strQuery).append(ValueConverter.LINE_SEPARATOR);
			sbQuery.append("Order By " + strOrderBy);
			strQuery = sbQuery.toString();
		}
		return dao.queryPage(conn, strQuery, pageNo, pageSize);
	}

	@Override
	public boolean deleteRow(Connection conn, RowRequestDTO rowRequest) throws SQLException {
		String dbName = rowRequest.getDbName();
		String tableName = rowRequest.getTableName();
		QueryParams queryParams = buildUniqueWhereParams(conn, dbName, tableName, rowRequest.getListColData());
		StringBuilder sb = new StringBuilder();
		sb.append("Delete From " + tableName).append(ValueConverter.LINE_SEPARATOR);
		sb.append("Where " + queryParams.getParamsExpression());
		String upQuery = sb.toString();
		// Remembered so the finally block restores auto-commit only when this method turned it
		// off.
		boolean oldAutoCommit = conn.getAutoCommit();
		boolean success = false;
		try {
			if (oldAutoCommit) {
				conn.setAutoCommit(false);
			}
			List<Object> listParamValue = queryParams.getListParamValue();
			final int rowCount = dao.executeUpdateDefault(conn, upQuery, listParamValue);
			// More than one affected row means the key was not unique in the data. Throwing sends
			// control to the catch block, which rolls the deletion back.
			if (rowCount > 1) {
				StringBuilder sbErr = new StringBuilder();
				sbErr.append("deleteUniqueRow has tried to delete more than unique row!")
						.append(ValueConverter.LINE_SEPARATOR);
				sbErr.append("All deletions have been rolled back for listParamValue:").append(listParamValue);
				throw new SQLException(sbErr.toString());
			}
			success = (rowCount == 1);
			if (success) {
				conn.commit();
			}
		} catch (Exception e) {
			// Rolls back on any failure. A non-SQLException is rethrown as a SQLException carrying
			// its stack description.
			conn.rollback();
			String msg = ValueConverter.describeStack(e);
			throw (e instanceof SQLException) ? ((SQLException) e) : new SQLException(msg);
		} finally {
			if (oldAutoCommit) {
				conn.setAutoCommit(oldAutoCommit);
			}
		}
		return success;
	}

	@Override
	public RowResponseDTO updateRow(Connection conn, RowRequestDTO rowRequest) throws SQLException {
		String dbName = rowRequest.getDbName();
		String tableName = rowRequest.getTableName();
		List<ColDataDTO> listColData = rowRequest.getListColData();
		QueryParams queryParams = buildUniqueWhereParams(conn, dbName, tableName, listColData);
		List<Object> listParamValue = queryParams.getListParamValue();
		String paramsExpression = queryParams.getParamsExpression();
		RowResponseDTO row = selectRowsByParams(conn, dbName, tableName, queryParams);
		Object[] rowColDatas = row.getRowColDatas();
		int len = rowColDatas == null ? 0 : rowColDatas.length;
		if (len == 0) {
			throw new SQLException("There is no row on listParamWhere:" + listParamValue + " for update!");
		}
		List<ColMetaDTO> listColMeta = row.getListColMeta();
		String columnName = null;
		try {
			ColDataDTO colDataDTO;
			ColMetaDTO colMetaDTO;
			String columnTypeName;
			List<Object> listUpdateData = new ArrayList<Object>();
			int size = ValueConverter.sizeOf(listColData);
			// The request must carry more columns than the key uses. Example: with a one-column
			// key, a request holding only that column throws here.
			if (size <= ValueConverter.sizeOf(listParamValue)) {
				throw new SQLException("There is no row data column for update!");
			}
			String strSet = null;
			Integer columnSize;
			boolean notNull;
			for (int i = 0; i < size; i++) {
				colDataDTO = listColData.get(i);
				columnName = colDataDTO.getColumnName();
				colMetaDTO = findColMeta(listColMeta, columnName);
				if (colMetaDTO == null) {
					throw new SQLException(dbName + "." + tableName + " has no column name:" + columnName);
				}
				columnName = colMetaDTO.getColumnName();
				notNull = colMetaDTO.isColumnNotNull();
				columnTypeName = colMetaDTO.getColumnTypeName();
				columnSize = colMetaDTO.getColumnDisplaySize();
				Object oColumnData = colDataDTO.getData();
				if (notNull && ValueConverter.isEmptyValue(oColumnData)) {
					throw new SQLException(dbName + "." + tableName + "." + columnName + " value must be NOT NULL!");
				}
				// String-typed values are trimmed and length-checked; other types are converted
				// for binding.
				if (SqlTypes.isStringType2(columnTypeName)) {
					String dataStr = ValueConverter.asString(oColumnData);
					dataStr = ValueConverter.trimSafe(dataStr);
					oColumnData = dataStr;
					// validate data size for string columns
					validateDataSize(columnSize, dataStr, columnName);
				} else {
					oColumnData = SqlTypes.fixPreparedColumnData(oColumnData, columnTypeName);
				}
				// The column's index from the fetched row's metadata selects its slot in
				// rowColDatas, both for the comparison and for writing the new value back.
				int index = ValueConverter.toIntOrZero(colMetaDTO.getColumnIndex());
				boolean sameData = (ValueConverter.compareValues(oColumnData, rowColDatas[index]) == 0);
				if (!sameData) {
					strSet = ValueConverter.joinWithComma(strSet, columnName + " = ?");
					// add the listUpdateData
					listUpdateData.add(oColumnData);
					rowColDatas[index] = oColumnData;
				}
			}
			// Cleared so that errors after the loop are not reported against the last column.
			columnName = null;
			size = ValueConverter.sizeOf(listUpdateData);
			if (size == 0) {
				throw new SQLException("There is no different row data column for update!");
			}
			StringBuilder sb = new StringBuilder();
			sb.append("Update " + tableName).append(ValueConverter.LINE_SEPARATOR);
			sb.append("Set " + strSet).append(ValueConverter.LINE_SEPARATOR);
			sb.append("Where " + paramsExpression);
			String upQuery = sb.toString();
			// Key values come after the SET values to match placeholder order, for example "Set A
			// = ?, B = ? Where ID = ?".
			listUpdateData.addAll(listParamValue);
			dao.executeUpdateDefault(conn, upQuery, listUpdateData);
		} catch (Exception e) {
			String msg = ValueConverter.describeStack(e);
			if (columnName != null) {
				msg = "Error on column:" + columnName + ValueConverter.LINE_SEPARATOR + msg;
			}
			throw (e instanceof SQLException)? ((SQLException) e) :  new SQLException(msg);
		}
		return row;
	}

	@Override
	public RowResponseDTO selectRow(Connection conn, RowRequestDTO rowRequest) throws SQLException {
		String dbName = rowRequest.getDbName();
		String tableName = rowRequest.getTableName();
		String whereClause = buildUniqueWhereClause(conn, dbName, tableName, rowRequest.getListColData());
		return selectRowsByWhere(conn, dbName, tableName, whereClause);
	}

	@Override
	public RowResponseDTO insertRow(Connection conn, RowRequestDTO rowRequest) throws SQLException {
		String dbName = rowRequest.getDbName();
		String tableName = rowRequest.getTableName();
		// from DB Meta
		List<ColMetaDTO> listColumnMetaData = listColumns(conn, dbName, tableName);
		int size = ValueConverter.sizeOf(listColumnMetaData);
		if (size == 0) {
			throw ApiErrors.badRequest(dbName + "." + tableName + " named table is invalid!");
		}
		List<ColDataDTO> listColData = rowRequest.getListColData();
		size = ValueConverter.sizeOf(listColData);
		if (size == 0) {
			throw ApiErrors.badRequest("addRow.listColData is empty!");
		}
		// More entries than table columns, for example through duplicates or unknown names, is
		// rejected before any column is checked.
		if (size > listColumnMetaData.size()) {
			throw ApiErrors.badRequest("listColData has too many columns!");
		}
		String strInsert = null, strValue = null, columnName = null;
		List<Object> listInsertData = new ArrayList<Object>();
		List<ColMetaDTO> listColMetaData = new ArrayList<ColMetaDTO>();
		ColMetaDTO colMetaDTO;
		ColDataDTO colDataDTO;
		String columnTypeName;
		Object oInsertData;
		// Slots follow table column order, so index i matches listColumnMetaData.get(i).
		Object rowColDatas[] = new Object[listColumnMetaData.size()];
		try {
			Integer columnSize;
			for (int i = 0, lenD = listColumnMetaData.size(); i < lenD; i++) {
				colMetaDTO = listColumnMetaData.get(i);
				columnName = colMetaDTO.getColumnName();
				colDataDTO = findColData(listColData, columnName);
				if (colDataDTO == null) {
					throw new SQLException(dbName + "." + tableName + "." + columnName + " named column is REQUIRED!");
				}
				listColMetaData.add(colMetaDTO);
				oInsertData = colDataDTO.getData();
				if (ValueConverter.isEmptyValue(oInsertData)) {
					if (colMetaDTO.isColumnNotNull()) {
						throw new SQLException(
								dbName + "." + tableName + "." + columnName + " value must be NOT NULL!");
					} else { // it is not required!
						rowColDatas[i] = oInsertData;
						continue; // continue to loop!
					}
				}
				columnTypeName = colMetaDTO.getColumnTypeName();
				if (SqlTypes.isStringType2(columnTypeName)) {
					String dataStr = ValueConverter.asString(oInsertData);
					dataStr = ValueConverter.trimSafe(dataStr);
					oInsertData = dataStr;
					// validate data size for string columns
					columnSize = colMetaDTO.getColumnDisplaySize();
					validateDataSize(columnSize, dataStr, columnName);
				} else {
					oInsertData = SqlTypes.fixPreparedColumnData(oInsertData, columnTypeName);
				}
				strInsert = ValueConverter.joinWithComma(strInsert, columnName);
				strValue = ValueConverter.joinWithComma(strValue, "?");
				// add the listInsertData
				listInsertData.add(oInsertData);
				rowColDatas[i] = oInsertData;
			}
			columnName = null;
			// Reached when every supplied value was empty for nullable columns, leaving no column
			// to insert.
			if (strInsert == null) {
				throw new SQLException(dbName + "." + tableName + " has no FULL column data to insert!");
			}
			String insertQuery = "Insert Into " + tableName + "(" + strInsert + ") Values(" + strValue + ")";
			dao.executeUpdateDefault(conn, insertQuery, listInsertData);
		} catch (Throwable e) {
			String msg = ValueConverter.describeStack(e);
			if (columnName != null) {
				msg = "Error on column:"+ columnName +ValueConverter.LINE_SEPARATOR+ msg;
			}
			throw (e instanceof SQLException)? ((SQLException) e): new SQLException(msg);
		}
		RowResponseDTO row = new RowResponseDTO(dbName, tableName);
		row.setListColMeta(listColMetaData);
		row.setRowColDatas(rowColDatas);
		return row;
	}
}
