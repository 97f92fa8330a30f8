package com.soltanex.r;

import com.google.common.base.Charsets;
import com.google.common.io.CharStreams;

import java.io.InputStreamReader;

import org.rosuda.REngine.REXP;
import org.rosuda.REngine.Rserve.RConnection;
import org.springframework.core.io.Resource;

/**
 * Talks to R through an Rserve connection, opened on the host and port given by the system
 * properties rserve.host and rserve.port (localhost:6311 by default). The connection has its own R
 * workspace, kept between calls.
 */
public class RTemplate {
    private final RConnection connection;

    public RTemplate() {
        try {
            connection = new RConnection(System.getProperty("rserve.host", "localhost"),
                    Integer.getInteger("rserve.port", 6311));
        } catch (Exception e) {
            throw new RuntimeException("Cannot connect to Rserve", e);
        }
    }

    /**
     * Evaluates the text of each resource, in order (e.g. scripts defining R functions).
     */
    public void load(Resource... resources) {
        for (Resource resource : resources) {
            try {
                connection.voidEval(CharStreams.toString(
                        new InputStreamReader(resource.getInputStream(), Charsets.UTF_8)));
            } catch (Exception e) {
                throw new RuntimeException("Cannot load R script " + resource.getDescription(), e);
            }
        }
    }

    /**
     * @return the result of the R expression as strings; NULL gives an empty array
     */
    public String[] queryForVector(String expression) {
        try {
            REXP result = connection.eval(expression);
            return result.isNull() ? new String[0] : result.asStrings();
        } catch (Exception e) {
            throw new RuntimeException("R evaluation failed: " + expression, e);
        }
    }

    /**
     * Empties the R workspace for good: closes the connection, and Rserve ends the R process that
     * held it.
     */
    public void clear() {
        connection.close();
    }
}
