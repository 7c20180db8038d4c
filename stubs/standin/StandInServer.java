package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * STAND-IN for the app's own backend, which can't be had here. A small HTTP server on 127.0.0.1
 * that tests and the start command run in-process; the app reaches it through the "server"
 * setting (BaseValues). It ignores host and path and answers by the query parameters the app
 * sends, from its own data file (server-data.json): recipes, categories, onboarding topics,
 * attributes and comments. It scales ingredient quantities for a servings count, and records what
 * the app sends it (favourites, follows, collection syncs, shopping list and meal planner data).
 * It also stands in for the recipe assistant: it remixes a recipe for picked diets and allergens,
 * or swaps picked ingredients, from its own substitution rules.
 */
public class StandInServer {

    private static final Pattern QUANTITY = Pattern.compile("^(\\d+\\s+\\d+/\\d+|\\d+/\\d+|\\d+(?:\\.\\d+)?)(.*)$");
    private final JSONObject data;
    private HttpServer server;
    /** Every query received, in order, as name-value maps. */
    public final List<Map<String, String>> received = Collections.synchronizedList(new ArrayList<>());
    /** Favourite state per recipe code, as the app last sent it. */
    public final Map<String, String> favourites = new ConcurrentHashMap<>();
    /** Followed category names. */
    public final Map<String, String> follows = new ConcurrentHashMap<>();
    /** The collection names last synced per recipe code. */
    public final Map<String, String> collections = new ConcurrentHashMap<>();

    public StandInServer() throws IOException {
        this(readData());
    }

    public StandInServer(JSONObject data) {
        this.data = data;
    }

    public static JSONObject readData() throws IOException {
        try (InputStream in = StandInServer.class.getResourceAsStream("server-data.json")) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    /** Starts on a free port and answers "host:port", the value of the app's "server" setting. */
    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        return "127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
        received.add(query);
        String body;
        try {
            body = answer(query);
        } catch (Exception e) {
            body = null;
        }
        byte[] bytes = (body == null ? "not found" : body).getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> parse(String rawQuery) {
        Map<String, String> query = new LinkedHashMap<>();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            query.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return query;
    }

    private String answer(Map<String, String> q) throws Exception {
        String type = q.getOrDefault("type", "");
        if (type.equals("attr")) {
            return new JSONObject().put("attr", recipe(q.get("page")).getJSONObject("attr")).toString();
        }
        if (type.equals("json")) {
            JSONArray comments = recipe(q.get("code")).optJSONArray("comments");
            comments = comments == null ? new JSONArray() : comments;
            return new JSONObject().put("count", String.valueOf(comments.length())).put("comments", comments).toString();
        }
        if (type.equals("onboard")) {
            return new JSONObject().put("home", new JSONObject().put("topChips", data.getJSONArray("topics"))).toString();
        }
        if (type.equals("recipes")) {
            return new JSONObject().put("recipes", recipesOf(q.get("page"))).put("explore", data.getJSONArray("categories"))
                    .put("popin", data.optJSONObject("popin")).toString();
        }
        if (type.equals("recipe")) {
            return recipe(q.get("page")).toString();
        }
        if (type.equals("remix")) {
            return remix(recipe(q.get("code")), q.get("diet"), q.get("swap"));
        }
        if (type.equals("setFavourite")) {
            favourites.put(q.get("page"), q.get("favstatus"));
            return "{\"status\":\"true\"}";
        }
        if (q.containsKey("followCat")) {
            if (q.get("followCat").equals("true")) {
                follows.put(q.get("category"), q.get("category"));
            } else {
                follows.remove(q.get("category"));
            }
            return "{\"status\":\"true\"}";
        }
        if (q.containsKey("collections")) {
            collections.put(q.get("code"), q.get("collections"));
            return "{\"status\":\"true\"}";
        }
        if (q.containsKey("adjust")) {
            return new JSONObject().put("ingredients", scale(recipe(q.get("code")), Integer.parseInt(q.get("adjust")))).toString();
        }
        if (q.containsKey("mealplanner") || q.containsKey("shoppinglist")) {
            return "{\"status\":\"true\"}";
        }
        return null;
    }

    /** The recipe with this code; a link finds the recipe whose code ends it. */
    private JSONObject recipe(String codeOrLink) throws Exception {
        JSONArray recipes = data.getJSONArray("recipes");
        for (int i = 0; i < recipes.length(); i++) {
            String code = recipes.getJSONObject(i).getString("code");
            if (codeOrLink.equals(code) || codeOrLink.endsWith("/" + code)) {
                return recipes.getJSONObject(i);
            }
        }
        throw new IllegalArgumentException("no recipe " + codeOrLink);
    }

    private JSONArray recipesOf(String category) throws Exception {
        JSONArray recipes = data.getJSONArray("recipes"), found = new JSONArray();
        for (int i = 0; i < recipes.length(); i++) {
            JSONObject recipe = recipes.getJSONObject(i);
            if (category.equals("home") || recipe.getJSONArray("categories").toString().contains("\"" + category + "\"")) {
                found.put(recipe);
            }
        }
        return found;
    }

    /**
     * For diets, each line that conflicts with a picked diet or allergen follows that diet's rule;
     * for swaps, each picked line follows the swap rules, and is removed when none applies.
     */
    private String remix(JSONObject recipe, String diets, String swaps) throws Exception {
        List<String> picks = java.util.Arrays.asList((diets != null ? diets : swaps).split(","));
        JSONArray ingredients = recipe.getJSONArray("ingredients"), remixed = new JSONArray();
        for (int i = 0; i < ingredients.length(); i++) {
            String line = ingredients.getString(i);
            if (diets != null) {
                for (String diet : picks) {
                    JSONArray rules = data.getJSONObject("substitutions").optJSONArray(diet.toLowerCase());
                    line = line == null || rules == null ? line : substitute(line, rules, false);
                }
            } else if (picks.contains(line)) {
                line = substitute(line, data.getJSONArray("swaps"), true);
            }
            if (line != null) {
                remixed.put(line);
            }
        }
        return new JSONObject().put("title", recipe.getString("name") + " (" + String.join(", ", picks) + ")")
                .put("ingredients", remixed).toString();
    }

    /** The first rule whose "match" the line holds replaces it, or removes the line when it has no "replace". */
    private static String substitute(String line, JSONArray rules, boolean removeUnmatched) throws Exception {
        for (int i = 0; i < rules.length(); i++) {
            JSONObject rule = rules.getJSONObject(i);
            if (line.contains(rule.getString("match"))) {
                return rule.has("replace") ? line.replace(rule.getString("match"), rule.getString("replace")) : null;
            }
        }
        return removeUnmatched ? null : line;
    }

    /** The recipe's ingredient lines, one per line, with each leading quantity scaled to servings. */
    static String scale(JSONObject recipe, int servings) throws Exception {
        double factor = servings / Double.parseDouble(recipe.getString("servings").replaceAll("[^0-9.]", ""));
        JSONArray ingredients = recipe.getJSONArray("ingredients");
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < ingredients.length(); i++) {
            Matcher m = QUANTITY.matcher(ingredients.getString(i));
            out.append(m.matches() ? format(quantity(m.group(1)) * factor) + m.group(2) : ingredients.getString(i)).append('\n');
        }
        return out.toString().trim();
    }

    private static double quantity(String text) {
        double value = 0;
        for (String part : text.trim().split("\\s+")) {
            String[] fraction = part.split("/");
            value += fraction.length == 2 ? Double.parseDouble(fraction[0]) / Double.parseDouble(fraction[1]) : Double.parseDouble(part);
        }
        return value;
    }

    /** Whole numbers stay whole, halves to eighths become fractions ("1 1/2"), the rest two decimals. */
    private static String format(double value) {
        long whole = (long) Math.floor(value + 1e-9);
        double rest = value - whole;
        if (rest < 0.01) {
            return String.valueOf(whole);
        }
        for (int denominator : new int[]{2, 3, 4, 8}) {
            long numerator = Math.round(rest * denominator);
            if (Math.abs(rest * denominator - numerator) < 0.02) {
                return (whole > 0 ? whole + " " : "") + numerator + "/" + denominator;
            }
        }
        return String.format(java.util.Locale.US, "%.2f", value).replaceAll("0+$", "");
    }
}
