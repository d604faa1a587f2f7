/*
 * ZushiWebService: a stand-in for the restaurant chain's web service, for development and tests.
 * It is not that service: it answers the six calls the app makes, in the shapes the app's callers
 * read, from the plain text files of a data folder, and listens on 127.0.0.1 only.
 *
 * Data folder (ISO-8859-1 text, one record per line, fields separated by '|'):
 *   ristoranti.txt, categorie.txt, sottocategorie.txt, prodotti.txt  served as they are by
 *       loadentity.asp (records joined with '~');
 *   orari.txt    chiave negozio|when (0 today, 1 tomorrow)|id|fPranzoCena|limite HHmm|descrizione;
 *   utenti.txt   the 16-field user records of checkuser.asp, seeding the users kept in memory;
 *   foto/        i_NNNNNN.jpg photos (NNNNNN = product id_foto padded to six digits).
 * Users added by adduser.asp and orders stored by setorder.asp live in memory only; each stored
 * order is also printed on standard output.
 *
 * Run from the repository root (plain JDK 17, single-file source program):
 *   java stubs/webservice/zushistub/ZushiWebService.java [port=8089] [dataDir=stubs/webservice/data]
 */
package zushistub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

public class ZushiWebService {

    private static final Charset LATIN1 = StandardCharsets.ISO_8859_1;
    /** The adduser.asp form fields, in the order of fields 1..15 of a user record (0 is the id). */
    private static final String[] CAMPI_UTENTE = ("localita nome cognome telefono email indirizzo"
            + " numero cap citta provincia cf_piva campanello account password note").split(" ");

    private final Path dataDir;
    private final Map<String, String> entita = new HashMap<>();
    private final Map<String, String[]> negozi = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    private final Set<String> prodotti;
    private final List<String[]> orari = new ArrayList<>();
    private final List<String[]> utenti = new CopyOnWriteArrayList<>();
    private final List<String> ordini = new CopyOnWriteArrayList<>();
    private HttpServer server;

    public ZushiWebService(Path dataDir) throws IOException {
        this.dataDir = dataDir;
        for (String mod : List.of("ristoranti", "categorie", "sottocategorie", "prodotti")) {
            entita.put(mod, String.join("~", righe(mod)));
        }
        for (String[] n : campi("ristoranti")) negozi.put(n[0], n);
        prodotti = campi("prodotti").stream().map(p -> p[0]).collect(Collectors.toSet());
        orari.addAll(campi("orari"));
        utenti.addAll(campi("utenti"));
    }

    /** Listens on 127.0.0.1:port; requests are served one at a time on the server's thread. */
    public ZushiWebService start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::gestisci);
        server.start();
        return this;
    }

    public void stop() {
        if (server != null) server.stop(0);
    }

    /** The orders stored so far, one line each, as printed on standard output. */
    public List<String> getOrdini() {
        return List.copyOf(ordini);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        Path data = Path.of(args.length > 1 ? args[1] : "stubs/webservice/data");
        new ZushiWebService(data).start(port);
        System.out.println("ZushiWebService on http://127.0.0.1:" + port + " with data " + data.toAbsolutePath());
    }

    private List<String> righe(String nome) throws IOException {
        return Files.readAllLines(dataDir.resolve(nome + ".txt"), LATIN1).stream()
                .filter(r -> !r.isBlank()).collect(Collectors.toList());
    }

    private List<String[]> campi(String nome) throws IOException {
        return righe(nome).stream().map(r -> r.split("\\|", -1)).collect(Collectors.toList());
    }

    private void gestisci(HttpExchange ex) throws IOException {
        int codice = 200;
        String tipo = "text/plain; charset=ISO-8859-1";
        byte[] corpo;
        try {
            Map<String, String> p = parametri(ex);
            String path = ex.getRequestURI().getPath();
            if (path.equals("/db/lib/resize.aspx")) {
                corpo = ridimensiona(p.get("src"), p.get("w"));
                tipo = "image/jpeg";
            } else {
                String testo = switch (path) {
                    case "/izushi/loadentity.asp" -> entita.get(p.getOrDefault("mod", ""));
                    case "/izushi/getdeliveryhours.asp" -> orari(p.get("codNegozio"), p.get("when"));
                    case "/izushi/checkuser.asp" -> checkUser(p.get("account"), p.get("password"));
                    case "/izushi/adduser.asp" -> addUser(p);
                    case "/izushi/setorder.asp" -> setOrder(p);
                    default -> null;
                };
                corpo = testo == null ? null : testo.getBytes(LATIN1);
            }
            if (corpo == null) {
                codice = 404;
                tipo = "text/plain; charset=ISO-8859-1";
                corpo = ("non trovato: " + ex.getRequestURI()).getBytes(LATIN1);
            }
        } catch (RuntimeException e) {
            codice = 500;
            tipo = "text/plain; charset=ISO-8859-1";
            corpo = ("errore: " + e).getBytes(LATIN1);
        }
        ex.getResponseHeaders().set("Content-Type", tipo);
        ex.sendResponseHeaders(codice, corpo.length == 0 ? -1 : corpo.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(corpo);
        }
    }

    /** Query and form parameters together, in the order sent. */
    private static Map<String, String> parametri(HttpExchange ex) throws IOException {
        String query = ex.getRequestURI().getRawQuery();
        String form = new String(ex.getRequestBody().readAllBytes(), LATIN1);
        Map<String, String> p = new LinkedHashMap<>();
        for (String coppia : ((query == null ? "" : query) + "&" + form).split("&")) {
            if (coppia.isEmpty()) continue;
            int i = coppia.indexOf('=');
            p.put(decodifica(i < 0 ? coppia : coppia.substring(0, i)), i < 0 ? "" : decodifica(coppia.substring(i + 1)));
        }
        return p;
    }

    /**
     * The app encodes forms (UrlEncodedFormEntity's default) and the registration's checkuser
     * query in ISO-8859-1, but the login's checkuser query with the one-argument URLEncoder
     * (UTF-8 on Android): the bytes are read as UTF-8 when they are valid UTF-8, else ISO-8859-1.
     */
    private static String decodifica(String s) {
        byte[] b = URLDecoder.decode(s, LATIN1).getBytes(LATIN1);
        try {
            return StandardCharsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(b)).toString();
        } catch (CharacterCodingException e) {
            return new String(b, LATIN1);
        }
    }

    /** getdeliveryhours.asp: id|fPranzoCena|limite|descrizione records of that shop and day, or #$$#. */
    private String orari(String negozio, String when) {
        String r = orari.stream().filter(o -> o[0].equalsIgnoreCase(negozio) && o[1].equals(when))
                .map(o -> String.join("|", List.of(o).subList(2, 6))).collect(Collectors.joining("~"));
        return r.isEmpty() ? "#$$#" : r;
    }

    private String[] utente(String campo, int indice) {
        return utenti.stream().filter(u -> u[indice].equalsIgnoreCase(campo)).findFirst().orElse(null);
    }

    /** checkuser.asp: the 16-field record of the matching account and password, else empty. */
    private String checkUser(String account, String password) {
        String[] u = account == null ? null : utente(account, 13);
        return u != null && u[14].equals(password) ? String.join("|", u) : "";
    }

    /** adduser.asp: stores the user under a new id and answers empty; a message when refused. */
    private String addUser(Map<String, String> p) {
        String account = p.getOrDefault("account", "").trim();
        if (account.isEmpty() || p.getOrDefault("password", "").isEmpty()) return "account o password mancante";
        if (utente(account, 13) != null) return "account gia' esistente";
        String[] u = new String[16];
        u[0] = "" + (utenti.stream().mapToInt(x -> Integer.parseInt(x[0])).max().orElse(0) + 1);
        for (int i = 0; i < CAMPI_UTENTE.length; i++) {
            u[i + 1] = p.getOrDefault(CAMPI_UTENTE[i], "").replaceAll("[|~\r\n]", " ");
        }
        u[13] = account;
        utenti.add(u);
        return "";
    }

    /**
     * setorder.asp: the order goes to the shop of the account (its localita). It is refused, with
     * a message, for an unknown account, a shop without orders or without that kind of delivery, a
     * slot not of that shop and day, no lines, or a line with an unknown product or a quantity
     * that is not a positive whole number. A stored order answers empty.
     */
    private String setOrder(Map<String, String> p) {
        String[] u = utente(p.getOrDefault("idaccount", ""), 0);
        if (u == null) return "ERRORE: account sconosciuto";
        String[] negozio = negozi.get(u[1]);
        if (negozio == null || !negozio[15].equals("1")) return "ERRORE: il negozio " + u[1] + " non accetta ordini";
        String tipo = p.getOrDefault("tipoconsegna", "");
        if (!tipo.matches("[12]") || (Integer.parseInt(negozio[16]) & Integer.parseInt(tipo)) == 0) {
            return "ERRORE: tipo di consegna non disponibile";
        }
        boolean orarioValido = orari.stream().anyMatch(o -> o[0].equalsIgnoreCase(u[1])
                && o[1].equals(p.get("dataconsegna")) && o[2].equals(p.get("idorarioconsegna")));
        if (!orarioValido) return "ERRORE: orario di consegna non valido";
        int righe = 0;
        for (; p.containsKey("prd[" + righe + "]"); righe++) {
            String qta = p.getOrDefault("qta[" + righe + "]", "");
            if (!prodotti.contains(p.get("prd[" + righe + "]")) || !qta.matches("[1-9]\\d{0,3}")) {
                return "ERRORE: riga " + righe + " non valida";
            }
        }
        if (righe == 0) return "ERRORE: ordine vuoto";
        String ordine = "ordine " + (ordini.size() + 1) + " negozio=" + negozio[0] + " "
                + p.entrySet().stream().map(e -> e.getKey() + "=" + e.getValue()).collect(Collectors.joining(" "));
        ordini.add(ordine);
        System.out.println(ordine);
        return "";
    }

    /** resize.aspx: the photo from foto/ scaled to width w as JPEG; null (404) when absent. */
    private byte[] ridimensiona(String src, String w) {
        try {
            if (src == null || !src.matches("[\\w-]+\\.jpg")) return null;
            Path file = dataDir.resolve("foto").resolve(src);
            if (!Files.isRegularFile(file)) return null;
            BufferedImage foto = ImageIO.read(file.toFile());
            int larghezza = w != null && w.matches("\\d{1,4}") && Integer.parseInt(w) > 0 ? Integer.parseInt(w) : foto.getWidth();
            int altezza = Math.max(1, foto.getHeight() * larghezza / foto.getWidth());
            BufferedImage scalata = new BufferedImage(larghezza, altezza, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = scalata.createGraphics();
            g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
            g.drawImage(foto, 0, 0, larghezza, altezza, null);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(scalata, "jpg", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
