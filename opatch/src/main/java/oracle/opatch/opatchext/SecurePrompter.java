package oracle.opatch.opatchext;

import java.io.BufferedReader;
import java.io.Console;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Asks the user for a value on the terminal. A value that is not visible is read without echo
 * when the JVM has a console.
 */
public class SecurePrompter {

    /**
     * One reader is created on first use and shared, so input that one call buffered ahead is not
     * lost to the next. It is guarded by the class lock.
     */
    private static BufferedReader stdin;

    private SecurePrompter() {
    }

    /**
     * Reads a value without echo.
     */
    public static char[] readResponse(String prompt) {
        return readResponse(prompt, null, false);
    }

    /**
     * Reads a value; an empty answer gives the default value when there is one.
     */
    public static char[] readResponse(String prompt, String defaultValue, boolean isVisible) {
        StringBuffer question = new StringBuffer(prompt == null ? "" : prompt);
        // The default is shown in brackets only for a visible answer, e.g. "Name [abc]: ". A
        // hidden prompt never shows it.
        if (defaultValue != null && !defaultValue.equals("") && isVisible) {
            question.append(" [").append(defaultValue).append("]");
        }
        question.append(": ");

        char[] answer = null;
        Console console = System.console();
        if (console != null) {
            if (isVisible) {
                // The prompt is passed as an argument to "%s", so a % in it is not taken as a
                // format code.
                String line = console.readLine("%s", question.toString());
                answer = (line == null) ? null : line.toCharArray();
            } else {
                // readPassword reads without echo.
                answer = console.readPassword("%s", question.toString());
            }
        } else {
            // Without a console, echo cannot be switched off, so the answer appears as it is
            // typed.
            System.out.print(question.toString());
            System.out.flush();
            try {
                String line;
                synchronized (SecurePrompter.class) {
                    if (stdin == null) {
                        stdin = new BufferedReader(new InputStreamReader(System.in));
                    }
                    line = stdin.readLine();
                }
                answer = (line == null) ? null : line.toCharArray();
            } catch (IOException e) {
                throw new RuntimeException("Cannot read the response: " + e.getMessage());
            }
        }
        // An empty answer or end of input gives the default, even an empty default. Without a
        // default, end of input gives an empty array, never null.
        if ((answer == null || answer.length == 0) && defaultValue != null) {
            return defaultValue.toCharArray();
        }
        return (answer == null) ? new char[0] : answer;
    }
}
