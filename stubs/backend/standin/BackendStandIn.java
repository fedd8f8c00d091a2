/*
 * Stand-in for the app's REST server, which can't be had here: a small working replacement that
 * serves only the endpoints the app's four *ServiceInterface files call, on 127.0.0.1 and a port
 * it is given, from its own in-memory state seeded from stubs/backend/seed.json. Bodies are the
 * Gson form of the app's model classes.
 *
 * Run alone: java -cp <test classpath> standin.BackendStandIn PORT [SEED]
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializer;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import se.garberia.audit.enums.CheckingRecordAppStatus;
import se.garberia.audit.enums.CheckingRecordStatus;
import se.garberia.audit.enums.DeviationStatus;
import se.garberia.audit.enums.DeviationStatusType;
import se.garberia.audit.model.CheckingRecord;
import se.garberia.audit.model.ControlGroupInstance;
import se.garberia.audit.model.ControlLocationInstance;
import se.garberia.audit.model.ControlPointInstance;
import se.garberia.audit.model.Deviation;
import se.garberia.audit.model.DeviationPhoto;
import se.garberia.audit.model.LoginResult;
import se.garberia.audit.model.Organization;
import se.garberia.audit.model.Photo;

public class BackendStandIn {

    public static final String SEED = "stubs/backend/seed.json";
    private static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";
    private static final int TOKEN_SECONDS = 3600;

    static class User {
        String username;
        String password;
        boolean isAdmin;
        List<String> customers;
    }

    static class State {
        List<User> users;
        List<Organization> organizations;
        List<CheckingRecord> checkingRecords;
        List<Deviation> deviations;
        List<Photo> photos;
    }

    /** Writes what the app reads; reads both that form and the app's plain new Gson() dates. */
    private final Gson out = new GsonBuilder().setDateFormat(DATE_FORMAT).create();
    private final Gson in = new GsonBuilder().registerTypeAdapter(Date.class, (JsonDeserializer<Date>) (json, type, context) -> {
        try {
            return new SimpleDateFormat(DATE_FORMAT).parse(json.getAsString());
        } catch (ParseException e) {
            return new Gson().fromJson(json, Date.class);
        }
    }).create();

    private final State state;
    private final Map<String, User> tokens = new HashMap<>();
    private final HttpServer server;

    public BackendStandIn(int port, String seedPath) throws IOException {
        try (Reader reader = Files.newBufferedReader(Paths.get(seedPath), StandardCharsets.UTF_8)) {
            state = in.fromJson(reader, State.class);
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        BackendStandIn backend = new BackendStandIn(Integer.parseInt(args[0]), args.length > 1 ? args[1] : SEED);
        System.out.println("Backend stand-in on " + backend.baseUrl());
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized CheckingRecord checkingRecord(int instanceId) {
        for (CheckingRecord record : state.checkingRecords) {
            if (record.getCheckingRecordInstanceId() == instanceId) {
                return record;
            }
        }
        return null;
    }

    public synchronized Deviation deviation(int deviationId) {
        for (Deviation deviation : state.deviations) {
            if (deviation.getDeviationId() == deviationId) {
                return deviation;
            }
        }
        return null;
    }

    public synchronized List<Deviation> deviations() {
        return new ArrayList<>(state.deviations);
    }

    public synchronized Photo photo(int photoId) {
        for (Photo photo : state.photos) {
            if (photo.getPhotoId() == photoId) {
                return photo;
            }
        }
        return null;
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        try {
            String method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = decode(exchange.getRequestURI().getRawQuery());
            if (method.equals("POST") && path.equals("/api/token")) {
                token(exchange, decode(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
                return;
            }
            String authorization = exchange.getRequestHeaders().getFirst("Authorization");
            User user = authorization == null ? null : tokens.get(authorization.replaceFirst("^Bearer ", ""));
            if (user == null) {
                send(exchange, 401, null);
            } else if (method.equals("GET") && path.equals("/api/organization")) {
                send(exchange, 200, organizations(user, query.get("search"), null));
            } else if (method.equals("GET") && path.startsWith("/api/organization/")) {
                send(exchange, 200, organizations(user, null, path.substring("/api/organization/".length())));
            } else if (method.equals("GET") && path.equals("/api/CheckingRecords")) {
                List<CheckingRecord> records = new ArrayList<>();
                for (CheckingRecord record : state.checkingRecords) {
                    if (record.getCheckingRecordStatus() != CheckingRecordStatus.Done
                            && record.getCustomerId().equals(query.get("customerId"))
                            && record.getOrganizationObjectId().equals(query.get("organizationObjectId"))) {
                        records.add(record);
                    }
                }
                send(exchange, 200, records);
            } else if (method.equals("PUT") && path.equals("/api/CheckingRecord/SetCheckedoutStatus")) {
                CheckingRecord record = checkingRecord(Integer.parseInt(query.get("instanceId")));
                record.setCheckedOut(Boolean.parseBoolean(query.get("status")));
                send(exchange, 200, null);
            } else if (method.equals("GET") && path.equals("/api/CheckingRecord")) {
                CheckingRecord record = checkingRecord(Integer.parseInt(query.get("checkingRecordInstanceId")));
                if (record == null) {
                    send(exchange, 404, null);
                } else if (record.getCheckingRecordStatus() == CheckingRecordStatus.Done) {
                    send(exchange, 409, null);
                } else {
                    boolean includeImages = Boolean.parseBoolean(query.get("includeImagesAndDocs"));
                    record.setCheckedOut(record.getCheckedOut() || includeImages);
                    CheckingRecord copy = in.fromJson(out.toJson(record), CheckingRecord.class);
                    if (includeImages) {
                        for (ControlLocationInstance location : copy.getLocations()) {
                            for (ControlGroupInstance group : location.getControlGroupInstances()) {
                                addPhotoData(group.getControlPointInstances());
                            }
                            addPhotoData(location.getControlPointInstances());
                        }
                    }
                    send(exchange, 200, copy);
                }
            } else if (method.equals("PUT") && path.startsWith("/api/CheckingRecord/")) {
                CheckingRecord upload = in.fromJson(body(exchange), CheckingRecord.class);
                upload.setCheckingRecordInstanceId(Integer.parseInt(path.substring("/api/CheckingRecord/".length())));
                upload.setCheckedOut(false);
                upload.setCheckingRecordAppStatus(CheckingRecordAppStatus.NotCheckedOut);
                if (upload.getSignature() != null && !upload.getSignature().isEmpty()) {
                    upload.setCheckingRecordStatus(CheckingRecordStatus.Done);
                }
                state.checkingRecords.remove(checkingRecord(upload.getCheckingRecordInstanceId()));
                state.checkingRecords.add(upload);
                send(exchange, 200, null);
            } else if (method.equals("GET") && path.equals("/api/deviations")) {
                List<Deviation> deviations = new ArrayList<>();
                for (Deviation deviation : state.deviations) {
                    if (!isClosed(deviation)
                            && deviation.getCustomerId().equals(query.get("customerId"))
                            && deviation.getOrganizationObjectId().equals(query.get("organizationObjectId"))) {
                        deviations.add(deviation);
                    }
                }
                send(exchange, 200, deviations);
            } else if (method.equals("PUT") && path.equals("/api/deviation/SetCheckedoutStatus")) {
                deviation(Integer.parseInt(query.get("deviationId"))).setCheckedOut(Boolean.parseBoolean(query.get("status")));
                send(exchange, 200, null);
            } else if (method.equals("GET") && path.startsWith("/api/deviation/")) {
                Deviation deviation = deviation(Integer.parseInt(path.substring("/api/deviation/".length())));
                if (deviation == null) {
                    send(exchange, 404, null);
                } else if (isClosed(deviation)) {
                    send(exchange, 409, null);
                } else {
                    boolean includeImages = Boolean.parseBoolean(query.get("includeImagesAndDocs"));
                    deviation.setCheckedOut(deviation.getCheckedOut() || includeImages);
                    Deviation copy = in.fromJson(out.toJson(deviation), Deviation.class);
                    if (includeImages) {
                        addPhotoData(copy);
                    }
                    send(exchange, 200, copy);
                }
            } else if ((method.equals("PUT") && path.startsWith("/api/deviation/")) || (method.equals("POST") && path.equals("/api/deviation"))) {
                Deviation upload = in.fromJson(body(exchange), Deviation.class);
                if (method.equals("POST")) {
                    int id = 1;
                    for (Deviation deviation : state.deviations) {
                        id = Math.max(id, deviation.getDeviationId() + 1);
                    }
                    upload.setDeviationId(id);
                } else {
                    upload.setDeviationId(Integer.parseInt(path.substring("/api/deviation/".length())));
                    state.deviations.remove(deviation(upload.getDeviationId()));
                }
                upload.setCheckedOut(false);
                upload.setDeviationStatus(DeviationStatus.NotCheckedOut);
                state.deviations.add(upload);
                send(exchange, 200, null);
            } else if (method.equals("GET") && path.startsWith("/api/Photo/")) {
                Photo photo = photo(Integer.parseInt(path.substring("/api/Photo/".length())));
                send(exchange, photo == null ? 404 : 200, photo);
            } else if (method.equals("POST") && path.equals("/api/Photo")) {
                Photo photo = in.fromJson(body(exchange), Photo.class);
                int id = 1;
                for (Photo stored : state.photos) {
                    id = Math.max(id, stored.getPhotoId() + 1);
                }
                photo.setPhotoId(id);
                state.photos.add(photo);
                send(exchange, 200, photo);
            } else {
                send(exchange, 404, null);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 400, null);
        }
    }

    /** Form fields username and password give a token for a seeded user; anything else is refused. */
    private void token(HttpExchange exchange, Map<String, String> form) throws IOException {
        for (User user : state.users) {
            if (user.username.equals(form.get("username")) && user.password.equals(form.get("password"))) {
                String token = UUID.randomUUID().toString();
                tokens.put(token, user);
                LoginResult result = new LoginResult();
                result.setAccessToken(token);
                result.setExpiresIn(TOKEN_SECONDS);
                result.setIsAdmin(user.isAdmin);
                send(exchange, 200, result);
                return;
            }
        }
        send(exchange, 400, null);
    }

    /**
     * A user sees the customers it belongs to, an admin every customer; a search matches the
     * customer number or a part of the name, and an id picks one customer.
     */
    private List<Organization> organizations(User user, String search, String id) {
        List<Organization> result = new ArrayList<>();
        for (Organization organization : state.organizations) {
            boolean allowed = user.isAdmin || user.customers.contains(organization.getId());
            boolean matches = search == null
                    || organization.getId().equalsIgnoreCase(search)
                    || organization.getName().toLowerCase().contains(search.toLowerCase());
            if (allowed && matches && (id == null || organization.getId().equals(id))) {
                result.add(organization);
            }
        }
        return result;
    }

    private boolean isClosed(Deviation deviation) {
        return deviation.getDeviationStatusType() != null && deviation.getDeviationStatusType() == DeviationStatusType.Closed.ordinal();
    }

    private void addPhotoData(List<ControlPointInstance> points) {
        if (points != null) {
            for (ControlPointInstance point : points) {
                if (point.getDeviation() != null) {
                    addPhotoData(point.getDeviation());
                }
            }
        }
    }

    private void addPhotoData(Deviation deviation) {
        if (deviation.getDeviationPhotos() != null) {
            for (DeviationPhoto deviationPhoto : deviation.getDeviationPhotos()) {
                Photo photo = deviationPhoto.photoId == null ? null : photo(deviationPhoto.photoId);
                deviationPhoto.photoData = photo == null ? null : photo.getPhotoData();
            }
        }
    }

    private static String body(HttpExchange exchange) throws IOException {
        return new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    private static Map<String, String> decode(String encoded) {
        Map<String, String> values = new HashMap<>();
        if (encoded != null && !encoded.isEmpty()) {
            for (String pair : encoded.split("&")) {
                String[] parts = pair.split("=", 2);
                values.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8),
                        parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
            }
        }
        return values;
    }

    private void send(HttpExchange exchange, int status, Object body) throws IOException {
        byte[] bytes = body == null ? new byte[0] : out.toJson(body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream stream = exchange.getResponseBody()) {
            stream.write(bytes);
        }
    }
}
