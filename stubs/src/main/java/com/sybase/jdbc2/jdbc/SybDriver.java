// Stand-in for the report database's JDBC driver (com.sybase.jdbc2.jdbc.SybDriver), which is not
// served: a java.sql.Driver for the console's jdbc:sybase:Tds:<host>:<port>/<database> URLs that
// hands each connection on to the PostgreSQL JDBC driver at that host and port.
package com.sybase.jdbc2.jdbc;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Accepts jdbc:sybase:Tds:host:port/database and connects to jdbc:postgresql://host:port/database.
 *
 * <p>The role and password are this setup's, taken from the system properties
 * gst.report.db.user / gst.report.db.password, else from the environment variables
 * GST_REPORT_DB_USER / GST_REPORT_DB_PASSWORD, else "gstreport" / "gstreport" (the defaults of
 * stubs/reportdb/setup.sh); the login the caller passes is not used.
 *
 * <p>The SQL text is handed on as it is, except for one literal form of the original database
 * that PostgreSQL does not read: a hexadecimal binary literal (0x616263), which the console uses
 * for string values, is passed as the string literal it encodes in UTF-8 ('abc').
 */
public class SybDriver implements Driver {
    static final String PREFIX = "jdbc:sybase:Tds:";
    private static final Pattern URL = Pattern.compile("jdbc:sybase:Tds:([^:/]+):(\\d+)(?:/([^?]*))?.*");
    private static final Set<String> SQL_METHODS = Set.of("executeQuery", "execute", "executeUpdate",
        "executeLargeUpdate", "addBatch", "prepareStatement", "prepareCall", "nativeSQL");

    static {
        try {
            DriverManager.registerDriver(new SybDriver());
        } catch (SQLException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    public boolean acceptsURL(String url) {
        return url != null && url.startsWith(PREFIX);
    }

    public Connection connect(String url, Properties info) throws SQLException {
        if (!acceptsURL(url))
            return null;
        Matcher m = URL.matcher(url);
        if (!m.matches())
            throw new SQLException("Malformed URL " + url + " (expected " + PREFIX + "host:port/database)");
        String db = m.group(3) == null || m.group(3).isEmpty() ? "lgto_gst" : m.group(3);
        String target = "jdbc:postgresql://" + m.group(1) + ":" + m.group(2) + "/" + db;
        try {
            Class.forName("org.postgresql.Driver");
        } catch (ClassNotFoundException e) {
            throw new SQLException("The PostgreSQL JDBC driver is not on the class path", e);
        }
        Connection c = DriverManager.getConnection(target,
            setting("gst.report.db.user", "GST_REPORT_DB_USER", "gstreport"),
            setting("gst.report.db.password", "GST_REPORT_DB_PASSWORD", "gstreport"));
        return (Connection)wrap(c, Connection.class);
    }

    static String setting(String property, String env, String dflt) {
        String v = System.getProperty(property);
        if (v == null)
            v = System.getenv(env);
        return v != null ? v : dflt;
    }

    /** A proxy that translates the SQL argument of the SQL methods and wraps the statements made. */
    static Object wrap(Object target, Class<?> type) {
        InvocationHandler h = (proxy, method, args) -> {
            if (args != null && args.length > 0 && args[0] instanceof String
                    && SQL_METHODS.contains(method.getName()))
                args[0] = translate((String)args[0]);
            Object r;
            try {
                r = method.invoke(target, args);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            if (r instanceof CallableStatement)
                return wrap(r, CallableStatement.class);
            if (r instanceof PreparedStatement)
                return wrap(r, PreparedStatement.class);
            if (r instanceof Statement)
                return wrap(r, Statement.class);
            return r;
        };
        return Proxy.newProxyInstance(SybDriver.class.getClassLoader(), new Class<?>[] {type}, h);
    }

    /** Replaces each hexadecimal binary literal outside quotes by the string literal it encodes. */
    static String translate(String sql) {
        StringBuilder out = new StringBuilder(sql.length());
        int n = sql.length();
        for (int i = 0; i < n; ) {
            char c = sql.charAt(i);
            if (c == '\'' || c == '"') {
                int j = i + 1;
                while (j < n) {
                    if (sql.charAt(j) == c) {
                        if (j + 1 < n && sql.charAt(j + 1) == c) {
                            j += 2;
                            continue;
                        }
                        break;
                    }
                    j++;
                }
                j = Math.min(j + 1, n);
                out.append(sql, i, j);
                i = j;
            } else if (c == '0' && i + 2 < n && (sql.charAt(i + 1) == 'x' || sql.charAt(i + 1) == 'X')
                    && (i == 0 || !isWordChar(sql.charAt(i - 1)))) {
                int j = i + 2;
                while (j < n && Character.digit(sql.charAt(j), 16) >= 0)
                    j++;
                if (j == i + 2 || (j - i) % 2 != 0 || (j < n && isWordChar(sql.charAt(j)))) {
                    out.append(c);
                    i++;
                    continue;
                }
                byte[] b = new byte[(j - i - 2) / 2];
                for (int k = 0; k < b.length; k++)
                    b[k] = (byte)Integer.parseInt(sql.substring(i + 2 + 2 * k, i + 4 + 2 * k), 16);
                out.append('\'').append(new String(b, StandardCharsets.UTF_8).replace("'", "''")).append('\'');
                i = j;
            } else {
                out.append(c);
                i++;
            }
        }
        return out.toString();
    }

    private static boolean isWordChar(char c) {
        return Character.isLetterOrDigit(c) || c == '_' || c == '.';
    }

    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
        return new DriverPropertyInfo[0];
    }

    public int getMajorVersion() {
        return 1;
    }

    public int getMinorVersion() {
        return 0;
    }

    public boolean jdbcCompliant() {
        return false;
    }

    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException();
    }
}
