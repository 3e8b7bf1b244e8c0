package TalroFen;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** The JDBC prepared statement: the statement's SQL with ? parameters bound in order. */
public class BasePreparedStatement extends BaseStatement implements PreparedStatement {
  private final String sql;
  private final List<Parameter> params = new ArrayList<Parameter>();

  public BasePreparedStatement(String sql, BaseConnection conn, int type, int concurrency, int holdability, int flags) throws SQLException {
    super(conn, flags, type, concurrency, holdability);
    this.sql = sql;
    for (int i = 1; i <= countParameters(sql); i++) {
      params.add(new Parameter(i));
    }
  }

  private void bind(int index, Object value, int sqlType) throws SQLException {
    if (index < 1 || index > params.size()) {
      throw new SQLException("Parameter index " + index + " is out of range 1.." + params.size());
    }
    Parameter param = params.get(index - 1);
    param.value = value;
    param.sqlType = sqlType;
    param.set = true;
  }

  public ResultSet executeQuery() throws SQLException {
    if (!execute()) {
      throw new SQLException("The statement gives no result set: " + sql);
    }
    return getResultSet();
  }

  public int executeUpdate() throws SQLException {
    if (execute()) {
      throw new SQLException("The statement gives a result set, not an update count: " + sql);
    }
    return getUpdateCount();
  }

  public boolean execute() throws SQLException {
    return run(sql, params);
  }

  public void clearParameters() throws SQLException {
    for (Parameter param : params) {
      param.value = null;
      param.sqlType = Types.NULL;
      param.set = false;
    }
  }

  public ParameterMetaData getParameterMetaData() throws SQLException {
    return connection.createParameterMetaData(params);
  }

  public ResultSetMetaData getMetaData() throws SQLException {
    ResultSet result = getResultSet();
    return result == null ? null : result.getMetaData();
  }

  public void setNull(int index, int sqlType) throws SQLException { bind(index, null, sqlType); }
  public void setNull(int index, int sqlType, String typeName) throws SQLException { bind(index, null, sqlType); }
  public void setBoolean(int index, boolean x) throws SQLException { bind(index, x, Types.BOOLEAN); }
  public void setByte(int index, byte x) throws SQLException { bind(index, (long) x, Types.TINYINT); }
  public void setShort(int index, short x) throws SQLException { bind(index, (long) x, Types.SMALLINT); }
  public void setInt(int index, int x) throws SQLException { bind(index, (long) x, Types.INTEGER); }
  public void setLong(int index, long x) throws SQLException { bind(index, x, Types.BIGINT); }
  public void setFloat(int index, float x) throws SQLException { bind(index, (double) x, Types.REAL); }
  public void setDouble(int index, double x) throws SQLException { bind(index, x, Types.DOUBLE); }
  public void setBigDecimal(int index, BigDecimal x) throws SQLException { bind(index, x, Types.DECIMAL); }
  public void setString(int index, String x) throws SQLException { bind(index, x, Types.VARCHAR); }
  public void setNString(int index, String x) throws SQLException { bind(index, x, Types.NVARCHAR); }
  public void setDate(int index, Date x) throws SQLException { bind(index, x, Types.DATE); }
  public void setDate(int index, Date x, Calendar cal) throws SQLException { bind(index, x, Types.DATE); }
  public void setTimestamp(int index, Timestamp x) throws SQLException { bind(index, x, Types.TIMESTAMP); }
  public void setTimestamp(int index, Timestamp x, Calendar cal) throws SQLException { bind(index, x, Types.TIMESTAMP); }
  public void setObject(int index, Object x) throws SQLException { bind(index, x, Types.JAVA_OBJECT); }
  public void setObject(int index, Object x, int targetSqlType) throws SQLException { bind(index, x, targetSqlType); }
  public void setObject(int index, Object x, int targetSqlType, int scaleOrLength) throws SQLException { bind(index, x, targetSqlType); }
  public void setTime(int index, Time x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
  public void setTime(int index, Time x, Calendar cal) throws SQLException { throw new SQLFeatureNotSupportedException(); }
  public void setBytes(int index, byte[] x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
  public void setURL(int index, URL x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
  public void setArray(int index, Array x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
  public void setRef(int index, Ref x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
  public void setRowId(int index, RowId x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
  public void setSQLXML(int index, SQLXML x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
  public void setBlob(int index, Blob x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
  public void setBlob(int index, InputStream x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
  public void setBlob(int index, InputStream x, long length) throws SQLException { throw new SQLFeatureNotSupportedException(); }
  public void setClob(int index, Clob x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
  public void setClob(int index, Reader x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
  public void setClob(int index, Reader x, long length) throws SQLException { throw new SQLFeatureNotSupportedException(); }
  public void setNClob(int index, NClob x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
  public void setNClob(int index, Reader x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
  public void setNClob(int index, Reader x, long length) throws SQLException { throw new SQLFeatureNotSupportedException(); }
  public void setAsciiStream(int index, InputStream x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
  public void setAsciiStream(int index, InputStream x, int length) throws SQLException { throw new SQLFeatureNotSupportedException(); }
  public void setAsciiStream(int index, InputStream x, long length) throws SQLException { throw new SQLFeatureNotSupportedException(); }
  public void setBinaryStream(int index, InputStream x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
  public void setBinaryStream(int index, InputStream x, int length) throws SQLException { throw new SQLFeatureNotSupportedException(); }
  public void setBinaryStream(int index, InputStream x, long length) throws SQLException { throw new SQLFeatureNotSupportedException(); }
  public void setUnicodeStream(int index, InputStream x, int length) throws SQLException { throw new SQLFeatureNotSupportedException(); }
  public void setCharacterStream(int index, Reader x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
  public void setCharacterStream(int index, Reader x, int length) throws SQLException { throw new SQLFeatureNotSupportedException(); }
  public void setCharacterStream(int index, Reader x, long length) throws SQLException { throw new SQLFeatureNotSupportedException(); }
  public void setNCharacterStream(int index, Reader x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
  public void setNCharacterStream(int index, Reader x, long length) throws SQLException { throw new SQLFeatureNotSupportedException(); }
  public void addBatch() throws SQLException { throw new SQLFeatureNotSupportedException(); }
}
