package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the app's two web services, which can't be reached here: the OTP service
 * (send_otp_through_mobile_number_only_webservice) and the complaint service (illegal_coal_mine,
 * track_status). It answers under any base path, so AppConstants.OTP_BASE_URL and
 * COMPLAINT_BASE_URL can both point at it.
 *
 * Run alone: java stubs/standin/StandInServer.java [port, 8080] [data file, complaints.properties]
 *
 * The data file holds the complaints as properties: N.lat, N.lon, N.mob_no, N.remark,
 * N.illegal_found and N.action_taken for complaint number N ("null" while not decided; edit the
 * file to decide them). Each photo is kept beside it as [data file]-N.jpg.
 */
public class StandInServer {
    public final HttpServer http;
    private final Path data;
    private final Map<String, String> lastOtp = new ConcurrentHashMap<>();

    public StandInServer(int port, Path data) throws IOException {
        this.data = data;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public static void main(String[] args) throws IOException {
        StandInServer server = new StandInServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080,
                Paths.get(args.length > 1 ? args[1] : "complaints.properties"));
        System.out.println("Stand-in server on http://127.0.0.1:" + server.http.getAddress().getPort() + "/");
    }

    /** The last OTP "sent" by SMS to this number, or null. */
    public String lastOtp(String mobileNumber) {
        return lastOtp.get(mobileNumber);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = exchange.getRequestBody().readAllBytes();
        Map<String, String> query = new HashMap<>();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        String reply = null;
        if (path.endsWith("/send_otp_through_mobile_number_only_webservice")) {
            reply = sendOtp(new String(body, StandardCharsets.UTF_8));
        } else if (path.endsWith("/illegal_coal_mine")) {
            reply = fileComplaint(query, exchange.getRequestHeaders().getFirst("Content-Type"), body);
        } else if (path.endsWith("/track_status")) {
            reply = trackStatus(query.get("c_id"));
        }
        if (reply == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            byte[] out = reply.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, out.length);
            exchange.getResponseBody().write(out);
        }
        exchange.close();
    }

    /** "Sends" the OTP SMS by printing it, and keeps it for a test to read. */
    private String sendOtp(String json) {
        String number = jsonField(json, "mobile_number");
        String otp = jsonField(json, "otp_message");
        System.out.println("SMS to " + number + " from " + jsonField(json, "app_name") + ": your OTP is " + otp);
        lastOtp.put(number, otp);
        return "{\"response\":{\"DB_error_code\":0,\"status\":\"success\",\"message\":\"OTP sent to "
                + number + "\",\"data_result\":[]}}";
    }

    private static String jsonField(String json, String name) {
        Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*\"([^\"]*)\"").matcher(json);
        return m.find() ? m.group(1) : null;
    }

    /** Stores the complaint and its photo (the multipart part "uploadedfile"); returns its number. */
    private synchronized String fileComplaint(Map<String, String> query, String contentType, byte[] body)
            throws IOException {
        // ISO-8859-1 maps each byte to one char, so indices in the text are indices in the body.
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String boundary = "\r\n--" + contentType.substring(contentType.indexOf("boundary=") + 9);
        int start = text.indexOf("\r\n\r\n", text.indexOf("name=\"uploadedfile\"")) + 4;
        byte[] photo = Arrays.copyOfRange(body, start, text.indexOf(boundary, start));
        Properties complaints = load();
        int number = 1;
        while (complaints.containsKey(number + ".lat")) {
            number++;
        }
        for (String field : new String[]{"lat", "lon", "mob_no", "remark"}) {
            complaints.setProperty(number + "." + field, query.get(field));
        }
        complaints.setProperty(number + ".illegal_found", "null");
        complaints.setProperty(number + ".action_taken", "null");
        Files.write(data.resolveSibling(data.getFileName() + "-" + number + ".jpg"), photo);
        try (Writer writer = Files.newBufferedWriter(data)) {
            complaints.store(writer, "Complaints filed through the stand-in server");
        }
        return String.valueOf(number);
    }

    /** "illegal_found,action_taken" of a stored complaint, or null (404) for an unknown number. */
    private synchronized String trackStatus(String number) throws IOException {
        Properties complaints = load();
        if (number == null || !complaints.containsKey(number + ".lat")) {
            return null;
        }
        return complaints.getProperty(number + ".illegal_found", "null") + ","
                + complaints.getProperty(number + ".action_taken", "null");
    }

    private Properties load() throws IOException {
        Properties complaints = new Properties();
        if (Files.exists(data)) {
            try (Reader reader = Files.newBufferedReader(data)) {
                complaints.load(reader);
            }
        }
        return complaints;
    }
}
