package com.galvevik.db;

import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Splits an SQL script, such as one shipped as an app asset, into single statements.
 */
public class SqlParser {

    /**
     * Parse all expressions into list. Expressions should be delimited by
     * <i>delimiter</i> symbol.
     * 
     * @param filePath
     * @param asset
     * @return List of all expressions
     * @throws java.io.IOException
     */
    public static List<String> parseSqlFile(String filePath,AssetManager asset) throws IOException {
        // The asset stream is closed even when parsing throws.
        InputStream is = asset.open(filePath);
        try {
            return parseSqlFile(is);
        }finally
        {
            is.close();
        }
    }

    /**
     * Parse all expressions into list. Expressions should be delimited by
     * <i>delimiter</i> symbol. The default delimiter symbol is ';'.
     * 
     * @param is
     * @return list of all expressions
     * @throws java.io.IOException
     */
    public static List<String> parseSqlFile(InputStream is) throws IOException {
        String text = removeComments(is);
        char DEFAULT_DELIMITER_CHAR = ';';
        return splitSqlScript(text, DEFAULT_DELIMITER_CHAR);
    }

    private static String removeComments(InputStream is) throws IOException {
        StringBuilder sql = new StringBuilder();
        InputStreamReader isReader = new InputStreamReader(is);
        try {
            BufferedReader br = new BufferedReader(isReader);

            try {
                String key = null;
                for (String line; (line = br.readLine()) != null;) {
                    line = line.trim();
                    if (key == null) {
                        if (line.startsWith("/*")) {
                            if (!line.endsWith("*/")) {
                                key = "/*";
                            }
                        } else if (line.startsWith("{")) {
                            if (!line.endsWith("}")) {
                                key = "{";
                            }
                        } else if (line.startsWith("--") || line.equals("")) {
                            // comments
                        } else {
                            // Kept lines are joined by a newline, so statements may span lines and a
                            // trailing "--" comment ends with its line.
                            sql.append("\n").append(line);
                        }
                    } else {
                        if (key.equals("/*")) {
                            if (line.endsWith("*/")) {
                                key = null;
                            }
                        } else if (key.equals("{")) {
                            if (line.endsWith("}")) {
                                key = null;
                            }
                        }
                    }
                }
            } finally {
                br.close();
            }
        } finally {
            isReader.close();
        }
        return sql.toString();
    }

    /**
     * The delimiter itself is never added to a statement.
     */
    private static List<String> splitSqlScript(String script, char delim) {
        List<String> statements = new ArrayList<String>();
        StringBuilder sb = new StringBuilder();
        boolean inQuote = false;
        char[] content = script.toCharArray();
        for (int i = 0; i < script.length(); i++) {
            // Every single quote toggles the state, so a doubled '' toggles twice. A ';' inside a
            // string literal does not split.
            if (content[i] == '\'') {
                inQuote = !inQuote;
            }
            // A "--" comment outside a string literal is dropped up to its line's end, so its
            // quotes and ';' count for nothing.
            if (!inQuote && content[i] == '-' && i + 1 < script.length() && content[i + 1] == '-') {
                while (i + 1 < script.length() && content[i + 1] != '\n') i++;
                continue;
            }
            if (content[i] == delim && !inQuote) {
                // An empty buffer adds nothing. Example: " a;;b" gives ["a", "b"]. A buffer
                // holding only spaces still adds an empty string after trim.
                if (sb.length() > 0) {
                    statements.add(sb.toString().trim());
                    sb = new StringBuilder();
                }
            } else {
                sb.append(content[i]);
            }
        }
        // A last statement without a closing ';' is still kept.
        if (sb.length() > 0) {
            statements.add(sb.toString().trim());
        }
        return statements;
    }
}
