// Stand-in for the task API, a server that can't be had here. It takes the form POST of edit_task,
// refuses one without access_token or job_id, and otherwise keeps the submitted fields as the job's
// current state. Run it alone with: java stubs/server/taskapi/TaskApiServer.java [port]
package taskapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class TaskApiServer {
    /** The current state of each edited job, by job id. */
    public final Map<String, Map<String, String>> jobs = new ConcurrentHashMap<>();
    private final HttpServer server;

    public TaskApiServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/edit_task", this::editTask);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void editTask(HttpExchange exchange) throws IOException {
        Map<String, String> fields = new LinkedHashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            fields.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        String jobId = fields.getOrDefault("job_id", "");
        int status;
        String message;
        if (fields.getOrDefault("access_token", "").isEmpty()) {
            status = 401;
            message = "Session expired: sign in again";
        } else if (jobId.isEmpty() || jobId.equals("0")) {
            status = 400;
            message = "job_id is required";
        } else {
            jobs.put(jobId, fields);
            status = 200;
            message = "Task " + jobId + " updated";
            System.out.println("edit_task " + fields);
        }
        byte[] answer = ("{\"status\":" + status + ",\"message\":\"" + message + "\",\"data\":{}}").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    public static void main(String[] args) throws IOException {
        TaskApiServer api = new TaskApiServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Task API stand-in on http://localhost:" + api.port() + "/");
    }
}
