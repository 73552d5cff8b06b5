/*
 * Stand-in for the app's backend server, which can't be had here. A small HTTP server (the JDK's
 * com.sun.net.httpserver and Gson) that keeps every resource's rows in memory, starting from
 * seed.json, and serves what the app calls under {endpoint}/api/{Resource}[/{id}][/{action}?k=v]:
 * login and session check, the pull of every table, upserts and deletes, DCR posts, attachment
 * uploads (served back under {endpoint}/files/), DCR reports as PDF and sign-up. It also stands in
 * for the BIM viewer service under {endpoint}/bim/: the page of a project's model. Rows are the JSON
 * objects the app sends, under the entities' @SerializedName keys, identified by "Id" and flagged
 * deleted by "Excluido"; passwords are kept as SHA-1 hex, the form the app's offline login uses.
 */
package br.com.selrelor.stub.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;

public class BackendServer {

    public static final String SESSION_COOKIE = "SelrelorSession";
    public static final String ROUTE = "api";
    private static final String FILES = "files";
    private static final String BIM = "bim";

    /** Every resource the app names (netlib.request.RequestResource); any other gets 404. */
    private static final Set<String> RESOURCES = new HashSet<>(Arrays.asList(
            "AdmPermissaoEmpresaEquipe", "AdmPermissaoServico", "AdmPermissaoVerificacaoServico",
            "AdmResposta", "AdmCondicaoClimatica", "Area", "Cliente", "Empresa", "Funcionario",
            "FuncionarioFuncao", "FuncionarioFuncaoProjeto", "FuncionarioProjeto", "FuncionarioEquipe",
            "EquipamentoFamilia", "EquipamentoFamiliaProjeto", "AdmFuncionalidade",
            "AdmFuncionalidadeGrupo", "AdmFuncionalidadePlano", "AdmFuncionalidadePapel", "Rdo",
            "RdoEfetivoEquipamento", "RdoEfetivoFuncao", "RdoInterferencia", "RdoInterferenciaArea",
            "RdoInterferenciaAnexo", "RdoInterferenciaServico", "RdoEtiqueta", "RdoObservacao",
            "RdoProducao", "RdoProducaoAnexo", "RdoTurno", "RdoStatus", "RdoVerificacaoServico",
            "RdoVerificacaoServicoComposicao", "RdoCondicaoClimatica", "RdoMaoDeObra",
            "RdoMaoDeObraComposicao", "RdoMaoDeObraFuncionario", "Interferencia",
            "InterferenciaCategoria", "InterferenciaSubcategoria", "EtiquetaPerda",
            "EtiquetaPerdaProjeto", "AdmPlano", "Programacao", "ProgramacaoVersao",
            "UnidadeApontamento", "Projeto", "AdmPapel", "Servico", "ServicoProjeto",
            "ServicoProjetoArea", "ServicoProjetoEmpresa", "Turno", "TurnoProjeto", "Sistema", "Equipe",
            "EquipeProjeto", "Unidade", "Usuario", "UsuarioCliente", "UsuarioEmpresa",
            "UsuarioConfiguracao", "UsuarioFuncionalidade", "UsuarioAnexo", "UsuarioProjeto",
            "UsuarioPapel", "UsuarioEquipe", "Verificacao", "VerificacaoComposicao",
            "VerificacaoServico"));

    /** Path segments that name an action rather than a row id. */
    private static final Set<String> ACTIONS = new HashSet<>(Arrays.asList(
            "loginMobile", "sessaoAtiva", "cadastroUsuario", "sincSemUsuarioSessao", "Sinc", "getData",
            "postRdo", "relatorio", "relatorioConsolidado"));

    /** The rows of a DCR that its report lists, in the order of the report. */
    private static final Map<String, String> DCR_PARTS = new LinkedHashMap<>();

    static {
        DCR_PARTS.put("RdoTurno", "Turno");
        DCR_PARTS.put("RdoCondicaoClimatica", "Clima");
        DCR_PARTS.put("RdoEfetivoFuncao", "Efetivo");
        DCR_PARTS.put("RdoEfetivoEquipamento", "Equipamentos");
        DCR_PARTS.put("RdoMaoDeObra", "Mão de obra");
        DCR_PARTS.put("RdoMaoDeObraFuncionario", "Funcionários");
        DCR_PARTS.put("RdoProducao", "Produção");
        DCR_PARTS.put("RdoInterferencia", "Interferências");
        DCR_PARTS.put("RdoVerificacaoServico", "Verificações");
        DCR_PARTS.put("RdoObservacao", "Observações");
    }

    /** Keys a report leaves out: ids of the DCR's own context and bookkeeping. */
    private static final Set<String> REPORT_SKIP = new HashSet<>(Arrays.asList(
            "Id", "Excluido", "DataAlteracao", "DatUsuarioAlteracaoId", "DataCadastro", "DatClienteId",
            "DatProjetoId", "DatRdoId", "DatEmpresaId", "DatEquipeId", "Data", "Latitude", "Longitude",
            "Precisao"));

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final HttpServer server;
    private final Path files;
    /** resource -> (Id -> row) */
    private final Map<String, Map<String, JsonObject>> tables = new HashMap<>();
    /** session token -> user Id */
    private final Map<String, String> sessions = new HashMap<>();

    /**
     * Loads seed.json from the class path and starts serving on the loopback address.
     *
     * @param port the port, or 0 for a free one
     */
    public BackendServer(int port) throws IOException {
        try (InputStream in = BackendServer.class.getResourceAsStream("/seed.json")) {
            JsonObject seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            for (Map.Entry<String, JsonElement> table : seed.entrySet()) {
                for (JsonElement row : table.getValue().getAsJsonArray()) {
                    store(table.getKey(), row.getAsJsonObject());
                }
            }
        }
        files = Files.createTempDirectory("backend-files");
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/" + ROUTE + "/", this::api);
        server.createContext("/" + FILES + "/", this::file);
        server.createContext("/" + BIM + "/", this::bim);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /**
     * Stops serving and removes the stored files.
     */
    public void stop() {
        server.stop(0);
        File[] stored = files.toFile().listFiles();
        for (File file : stored != null ? stored : new File[0]) {
            file.delete();
        }
        files.toFile().delete();
    }

    /**
     * @return the stored row of a resource, or null
     */
    public synchronized JsonObject find(String resource, String id) {
        return table(resource).get(id);
    }

    /**
     * Runs the stand-in until the process ends: after {@code mvn -q test-compile}, {@code mvn -q
     * exec:java -Dexec.mainClass=br.com.selrelor.stub.backend.BackendServer
     * -Dexec.classpathScope=test -Dexec.args=8080}.
     *
     * @param args the port (default 8080)
     */
    public static void main(String[] args) throws IOException {
        BackendServer backend = new BackendServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Backend stand-in at http://127.0.0.1:" + backend.getPort() + "/" + ROUTE);
    }

    // requests

    private synchronized void api(HttpExchange exchange) throws IOException {
        try {
            String[] path = exchange.getRequestURI().getRawPath().substring(ROUTE.length() + 2).split("/");
            String resource = path[0];
            String second = path.length > 1 ? path[1] : null;
            String action = second != null && ACTIONS.contains(second) ? second : (path.length > 2 ? path[2] : null);
            String id = second != null && !ACTIONS.contains(second) ? second : null;
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            String method = exchange.getRequestMethod();
            String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            String user = sessionUser(exchange);

            if (!RESOURCES.contains(resource)) {
                send(exchange, 404, new JsonPrimitive("Unknown resource " + resource));
            } else if (method.equals("GET") && "loginMobile".equals(action)) {
                login(exchange, query.get("email"), query.get("senha"));
            } else if (method.equals("GET") && "sessaoAtiva".equals(action)) {
                boolean live = user != null && user.equals(query.get("usuarioId"));
                send(exchange, 200, live ? new JsonPrimitive("ok") : JsonNull.INSTANCE);
            } else if (method.equals("GET") && "getData".equals(action)) {
                send(exchange, 200, new JsonPrimitive(now()));
            } else if (method.equals("POST") && "cadastroUsuario".equals(action)) {
                signUp(exchange, body(exchange).getAsJsonObject());
            } else if (method.equals("POST") && contentType != null && contentType.startsWith("multipart/form-data")) {
                // the app sends its uploads without the session cookie, naming the user instead
                upload(exchange, resource, contentType);
            } else if (user == null) {
                send(exchange, 401, new JsonPrimitive("No session"));
            } else if (method.equals("GET") && ("Sinc".equals(action) || "sincSemUsuarioSessao".equals(action))) {
                send(exchange, 200, rows(resource, user, "sincSemUsuarioSessao".equals(action), query.get("clienteId")));
            } else if (method.equals("GET") && "relatorio".equals(action)) {
                JsonObject dcr = table("Rdo").get(query.get("id"));
                if (dcr == null || isDeleted(dcr)) {
                    send(exchange, 404, new JsonPrimitive("Unknown DCR"));
                } else {
                    List<String> lines = new ArrayList<>();
                    describeDcr(dcr, lines);
                    send(exchange, 200, new JsonPrimitive(report(exchange, "rdo-" + str(dcr, "Id"), lines)));
                }
            } else if (method.equals("GET") && "relatorioConsolidado".equals(action)) {
                consolidatedReport(exchange, query.get("projetoId"), query.get("data"));
            } else if (method.equals("GET") && id != null && action == null) {
                JsonObject row = table(resource).get(id);
                send(exchange, row == null ? 404 : 200, row == null ? JsonNull.INSTANCE : row);
            } else if (method.equals("POST") && "postRdo".equals(action)) {
                send(exchange, 200, postDcr(body(exchange).getAsJsonObject()));
            } else if (method.equals("POST") && id == null && action == null) {
                send(exchange, 200, new JsonPrimitive(store(resource, body(exchange).getAsJsonObject())));
            } else if (method.equals("PUT") && id != null && action == null) {
                JsonObject row = body(exchange).getAsJsonObject();
                row.addProperty("Id", id);
                send(exchange, 200, new JsonPrimitive(store(resource, row)));
            } else if (method.equals("DELETE") && id != null && action == null) {
                JsonObject row = table(resource).get(id);
                if (row != null) {
                    row.addProperty("Excluido", true);
                    row.addProperty("DataAlteracao", now());
                }
                send(exchange, 200, new JsonPrimitive(id));
            } else {
                send(exchange, 404, new JsonPrimitive("Unknown route " + method + " " + exchange.getRequestURI()));
            }
        } catch (RuntimeException e) {
            send(exchange, 400, new JsonPrimitive(String.valueOf(e)));
        }
    }

    private void file(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring(FILES.length() + 2);
        Path path = files.resolve(name);
        if (name.isEmpty() || name.contains("/") || name.contains("\\") || name.startsWith(".") || !Files.isRegularFile(path)) {
            send(exchange, 404, JsonNull.INSTANCE);
            return;
        }
        String type = name.endsWith(".pdf") ? "application/pdf" : URLConnection.guessContentTypeFromName(name);
        byte[] bytes = Files.readAllBytes(path);
        exchange.getResponseHeaders().set("Content-Type", type != null ? type : "application/octet-stream");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * The BIM viewer service: GET bim/url?projetoId={project code}&arquivo={forge file} answers
     * {"Url": the viewer page}, and GET bim/viewer with the same query is that page, naming the
     * file. 404 unless a project of that code links a service to that file (ServicoProjeto's
     * ArquivoForge).
     */
    private synchronized void bim(HttpExchange exchange) throws IOException {
        String action = exchange.getRequestURI().getPath().substring(BIM.length() + 2);
        String rawQuery = exchange.getRequestURI().getRawQuery();
        Map<String, String> query = query(rawQuery);
        String code = query.get("projetoId");
        String file = query.get("arquivo");
        JsonObject project = null;
        for (JsonObject row : table("Projeto").values()) {
            if (!isDeleted(row) && code != null && code.equals(str(row, "Codigo"))) {
                project = row;
            }
        }
        boolean linked = false;
        for (JsonObject row : table("ServicoProjeto").values()) {
            linked |= project != null && !isDeleted(row) && str(project, "Id").equals(str(row, "DatProjetoId"))
                    && file != null && file.equals(str(row, "ArquivoForge"));
        }
        if (!linked || !(action.equals("url") || action.equals("viewer"))) {
            send(exchange, 404, new JsonPrimitive("No BIM model " + file + " in project " + code));
        } else if (action.equals("url")) {
            String host = exchange.getRequestHeaders().getFirst("Host");
            JsonObject answer = new JsonObject();
            answer.addProperty("Url", "http://" + (host != null ? host : "127.0.0.1:" + getPort()) + "/" + BIM + "/viewer?" + rawQuery);
            send(exchange, 200, answer);
        } else {
            String name = html(file);
            byte[] page = ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>BIM - " + name + "</title></head>"
                    + "<body><h1>" + name + "</h1><p>" + html(label("Projeto", str(project, "Id"))) + "</p></body></html>")
                    .getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
            exchange.sendResponseHeaders(200, page.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(page);
            }
        }
    }

    // routes

    private void login(HttpExchange exchange, String email, String password) throws IOException {
        JsonObject user = null;
        for (JsonObject row : table("Usuario").values()) {
            if (!isDeleted(row) && bool(row, "Ativo") && email != null && email.equalsIgnoreCase(str(row, "Email"))) {
                user = row;
            }
        }
        if (user == null || password == null || !sha1(password).equals(str(user, "Senha"))) {
            send(exchange, 401, new JsonPrimitive("Wrong email or password"));
            return;
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, str(user, "Id"));
        exchange.getResponseHeaders().add("Set-Cookie", SESSION_COOKIE + "=" + token + "; Path=/");
        send(exchange, 200, user);
    }

    /**
     * Every row of the resource, deleted ones flagged (the app's last-sync window isn't applied).
     * A user gets only its own configuration; without the session user, only the users configured
     * for the client.
     */
    private JsonArray rows(String resource, String user, boolean withoutSessionUser, String clientId) {
        JsonArray rows = new JsonArray();
        for (JsonObject row : table(resource).values()) {
            if (resource.equals("UsuarioConfiguracao") && !user.equals(str(row, "DatUsuarioId"))) {
                continue;
            }
            if (withoutSessionUser && (user.equals(str(row, "Id")) || (clientId != null && !isConfigured(str(row, "Id"), clientId)))) {
                continue;
            }
            rows.add(row);
        }
        return rows;
    }

    private boolean isConfigured(String user, String clientId) {
        for (JsonObject row : table("UsuarioConfiguracao").values()) {
            if (user.equals(str(row, "DatUsuarioId")) && clientId.equals(str(row, "DatClienteId"))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Stores the DCR and gives it the server's code, the project's initials and a number, once.
     */
    private JsonObject postDcr(JsonObject dcr) {
        String id = str(dcr, "Id") != null ? str(dcr, "Id") : UUID.randomUUID().toString();
        JsonObject stored = table("Rdo").get(id);
        String code = stored != null ? str(stored, "Codigo") : null;
        if (code == null || code.endsWith(".Local")) {
            JsonObject project = table("Projeto").get(str(dcr, "DatProjetoId"));
            String prefix = project != null && str(project, "Sigla") != null ? str(project, "Sigla").replace(" ", "") : "RDO";
            prefix = prefix.substring(0, Math.min(prefix.length(), 10)) + ".";
            int next = 1;
            for (JsonObject row : table("Rdo").values()) {
                String other = str(row, "Codigo");
                if (other != null && other.matches(Pattern.quote(prefix) + "\\d+")) {
                    next = Math.max(next, Integer.parseInt(other.substring(prefix.length())) + 1);
                }
            }
            code = prefix + String.format("%04d", next);
        }
        dcr.addProperty("Id", id);
        dcr.addProperty("Codigo", code);
        store("Rdo", dcr);
        return dcr;
    }

    /**
     * Stores an attachment: the "image" file under files/ and the "model" row, whose Diretorio then
     * points at it ("~" stands for the endpoint). The "usuarioId" must name a known user.
     */
    private void upload(HttpExchange exchange, String resource, String contentType) throws IOException {
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(contentType);
        Map<String, byte[]> values = new HashMap<>();
        Map<String, String> fileNames = new HashMap<>();
        if (boundary.find()) {
            multipart(readAll(exchange), boundary.group(1), values, fileNames);
        }
        String user = values.containsKey("usuarioId") ? new String(values.get("usuarioId"), StandardCharsets.UTF_8) : null;
        if (user == null || !table("Usuario").containsKey(user)) {
            send(exchange, 401, new JsonPrimitive("Unknown user"));
            return;
        }
        if (!values.containsKey("model") || !values.containsKey("image")) {
            send(exchange, 400, new JsonPrimitive("model and image are required"));
            return;
        }
        JsonObject model = JsonParser.parseString(new String(values.get("model"), StandardCharsets.UTF_8)).getAsJsonObject();
        String id = str(model, "Id") != null ? str(model, "Id") : UUID.randomUUID().toString();
        String fileName = fileNames.get("image") != null ? fileNames.get("image") : "image";
        String name = id + "-" + fileName.replaceAll("[^A-Za-z0-9._-]", "_");
        Files.write(files.resolve(name), values.get("image"));
        model.addProperty("Id", id);
        model.addProperty("Diretorio", "~/" + FILES + "/" + name);
        send(exchange, 200, new JsonPrimitive(store(resource, model)));
    }

    /**
     * Sign-up. Body: {"Usuario": {"Nome", "Email", "Senha", "Telefone"},
     * "Cliente": {"Nome", "RazaoSocial", "Email", "Cnpj"}, "Projeto": {"Nome", "Codigo", "Sigla"}}.
     * Creates the active user, the client, the client's project, the user's configuration (that
     * client and project) and the user's grant of every functionality, and answers the new user's
     * Id. 400 when the user's Nome, Email or Senha, the client's Nome or the project's Nome is
     * missing; 409 when the email is taken.
     */
    private void signUp(HttpExchange exchange, JsonObject body) throws IOException {
        JsonObject user = body.has("Usuario") ? body.getAsJsonObject("Usuario") : new JsonObject();
        JsonObject client = body.has("Cliente") ? body.getAsJsonObject("Cliente") : new JsonObject();
        JsonObject project = body.has("Projeto") ? body.getAsJsonObject("Projeto") : new JsonObject();
        for (String required : new String[]{"Nome", "Email", "Senha"}) {
            if (isBlank(str(user, required))) {
                send(exchange, 400, new JsonPrimitive("Usuario." + required + " is required"));
                return;
            }
        }
        if (isBlank(str(client, "Nome")) || isBlank(str(project, "Nome"))) {
            send(exchange, 400, new JsonPrimitive("Cliente.Nome and Projeto.Nome are required"));
            return;
        }
        for (JsonObject row : table("Usuario").values()) {
            if (str(user, "Email").equalsIgnoreCase(str(row, "Email"))) {
                send(exchange, 409, new JsonPrimitive("Email already registered"));
                return;
            }
        }
        String userId = UUID.randomUUID().toString();
        String clientId = UUID.randomUUID().toString();
        String projectId = UUID.randomUUID().toString();

        JsonObject newUser = new JsonObject();
        newUser.addProperty("Id", userId);
        newUser.addProperty("Nome", str(user, "Nome"));
        newUser.addProperty("Email", str(user, "Email"));
        newUser.addProperty("Senha", sha1(str(user, "Senha")));
        newUser.addProperty("Telefone", str(user, "Telefone"));
        newUser.addProperty("Ativo", true);
        store("Usuario", newUser);

        JsonObject newClient = new JsonObject();
        newClient.addProperty("Id", clientId);
        for (String key : new String[]{"Nome", "RazaoSocial", "Email", "Cnpj"}) {
            newClient.addProperty(key, str(client, key));
        }
        newClient.addProperty("Ativo", true);
        store("Cliente", newClient);

        JsonObject newProject = new JsonObject();
        newProject.addProperty("Id", projectId);
        newProject.addProperty("DatClienteId", clientId);
        newProject.addProperty("Descricao", str(project, "Nome"));
        newProject.addProperty("Codigo", str(project, "Codigo"));
        newProject.addProperty("Sigla", str(project, "Sigla"));
        newProject.addProperty("IntervaloApontamento", 60);
        newProject.addProperty("Ativo", true);
        store("Projeto", newProject);

        JsonObject configuration = new JsonObject();
        configuration.addProperty("DatUsuarioId", userId);
        configuration.addProperty("DatClienteId", clientId);
        configuration.addProperty("DatProjetoId", projectId);
        store("UsuarioConfiguracao", configuration);

        for (JsonObject functionality : new ArrayList<>(table("AdmFuncionalidade").values())) {
            JsonObject grant = new JsonObject();
            grant.addProperty("AdmFuncionalidadeId", str(functionality, "Id"));
            grant.addProperty("DatUsuarioId", userId);
            grant.addProperty("DatClienteId", clientId);
            store("UsuarioFuncionalidade", grant);
        }
        send(exchange, 200, new JsonPrimitive(userId));
    }

    private void consolidatedReport(HttpExchange exchange, String projectId, String date) throws IOException {
        JsonObject project = table("Projeto").get(projectId);
        if (project == null || date == null || date.length() < 10) {
            send(exchange, 404, new JsonPrimitive("Unknown project or date"));
            return;
        }
        String day = date.substring(0, 10);
        List<String> lines = new ArrayList<>();
        lines.add("# RDO consolidado - " + str(project, "Descricao") + " - " + day);
        int count = 0;
        for (JsonObject dcr : table("Rdo").values()) {
            if (!isDeleted(dcr) && projectId.equals(str(dcr, "DatProjetoId")) && str(dcr, "Data") != null && str(dcr, "Data").startsWith(day)) {
                lines.add("");
                describeDcr(dcr, lines);
                count++;
            }
        }
        if (count == 0) {
            lines.add("Nenhum RDO nesta data.");
        }
        send(exchange, 200, new JsonPrimitive(report(exchange, "rdo-" + projectId + "-" + day, lines)));
    }

    // reports

    private void describeDcr(JsonObject dcr, List<String> lines) {
        lines.add("# RDO " + str(dcr, "Codigo"));
        lines.add("Projeto: " + label("Projeto", str(dcr, "DatProjetoId")));
        lines.add("Data: " + str(dcr, "Data"));
        lines.add("Empresa: " + label("Empresa", str(dcr, "DatEmpresaId")));
        lines.add("Equipe: " + label("Equipe", str(dcr, "DatEquipeId")));
        lines.add("Status: " + label("RdoStatus", str(dcr, "AdmRdoStatusId")));
        if (str(dcr, "Descricao") != null) {
            lines.add("Descrição: " + str(dcr, "Descricao"));
        }
        for (Map.Entry<String, String> part : DCR_PARTS.entrySet()) {
            List<String> items = new ArrayList<>();
            for (JsonObject row : table(part.getKey()).values()) {
                if (!isDeleted(row) && str(dcr, "Id").equals(str(row, "DatRdoId"))) {
                    items.add("- " + describe(row));
                }
            }
            if (!items.isEmpty()) {
                lines.add("## " + part.getValue());
                lines.addAll(items);
            }
        }
    }

    /**
     * One row as "key: value" pairs; a reference ("Dat...Id", "Adm...Id") shows what it points at.
     */
    private String describe(JsonObject row) {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, JsonElement> entry : row.entrySet()) {
            String key = entry.getKey();
            if (REPORT_SKIP.contains(key) || key.startsWith("Fat") || !entry.getValue().isJsonPrimitive()) {
                continue;
            }
            String value = entry.getValue().getAsString();
            Matcher reference = Pattern.compile("(Dat|Adm)(\\w+)Id").matcher(key);
            if (reference.matches()) {
                String resource = key.equals("AdmRdoStatusId") ? "RdoStatus" : (reference.group(1).equals("Adm") ? "Adm" : "") + reference.group(2);
                key = reference.group(2);
                value = label(resource, value);
            }
            text.append(text.length() > 0 ? "; " : "").append(key).append(": ").append(value);
        }
        return text.toString();
    }

    private String label(String resource, String id) {
        JsonObject row = id != null ? table(resource).get(id) : null;
        if (row == null) {
            return id == null ? "-" : id;
        }
        for (String key : new String[]{"Descricao", "Nome", "Codigo"}) {
            if (str(row, key) != null) {
                return str(row, key);
            }
        }
        return id;
    }

    /**
     * Writes the lines ("# " a title, "## " a heading) as a PDF under files/.
     *
     * @return the PDF's URL
     */
    private String report(HttpExchange exchange, String name, List<String> lines) throws IOException {
        PDType1Font regular = new PDType1Font(Standard14Fonts.FontName.HELVETICA);
        PDType1Font bold = new PDType1Font(Standard14Fonts.FontName.HELVETICA_BOLD);
        float margin = 50, width = PDRectangle.A4.getWidth() - 2 * margin;
        try (PDDocument document = new PDDocument()) {
            PDPageContentStream content = null;
            float y = 0;
            for (String line : lines) {
                PDType1Font font = line.startsWith("#") ? bold : regular;
                float size = line.startsWith("# ") ? 14 : (line.startsWith("## ") ? 12 : 10);
                for (String part : wrap(font, size, width, printable(font, line.replaceFirst("^#+ ", "")))) {
                    if (content == null || y < margin) {
                        if (content != null) {
                            content.endText();
                            content.close();
                        }
                        PDPage page = new PDPage(PDRectangle.A4);
                        document.addPage(page);
                        content = new PDPageContentStream(document, page);
                        content.beginText();
                        y = PDRectangle.A4.getHeight() - margin;
                        content.newLineAtOffset(margin, y);
                    }
                    content.setFont(font, size);
                    content.showText(part);
                    content.newLineAtOffset(0, -(size + 4));
                    y -= size + 4;
                }
            }
            if (content != null) {
                content.endText();
                content.close();
            }
            document.save(files.resolve(name + ".pdf").toFile());
        }
        String host = exchange.getRequestHeaders().getFirst("Host");
        return "http://" + (host != null ? host : "127.0.0.1:" + getPort()) + "/" + FILES + "/" + name + ".pdf";
    }

    private static List<String> wrap(PDType1Font font, float size, float width, String text) throws IOException {
        List<String> parts = new ArrayList<>();
        StringBuilder line = new StringBuilder();
        for (String word : text.split(" ")) {
            String candidate = line.length() == 0 ? word : line + " " + word;
            if (line.length() > 0 && font.getStringWidth(candidate) / 1000 * size > width) {
                parts.add(line.toString());
                line = new StringBuilder(word);
            } else {
                line = new StringBuilder(candidate);
            }
        }
        parts.add(line.toString());
        return parts;
    }

    /** Keeps what the font's encoding can show. */
    private static String printable(PDType1Font font, String text) {
        StringBuilder out = new StringBuilder();
        for (char c : text.toCharArray()) {
            try {
                font.encode(String.valueOf(c < 32 ? ' ' : c));
                out.append(c < 32 ? ' ' : c);
            } catch (IllegalArgumentException | IOException e) {
                out.append('?');
            }
        }
        return out.toString();
    }

    // store

    private Map<String, JsonObject> table(String resource) {
        return tables.computeIfAbsent(resource, k -> new LinkedHashMap<>());
    }

    /**
     * Upserts a row by Id (a new one if it has none); tests seed rows with it too.
     *
     * @return the row's Id
     */
    public synchronized String store(String resource, JsonObject row) {
        if (str(row, "Id") == null) {
            row.addProperty("Id", UUID.randomUUID().toString());
        }
        if (!row.has("Excluido") || row.get("Excluido").isJsonNull()) {
            row.addProperty("Excluido", false);
        }
        if (!row.has("DataAlteracao") || row.get("DataAlteracao").isJsonNull()) {
            row.addProperty("DataAlteracao", now());
        }
        table(resource).put(str(row, "Id"), row);
        return str(row, "Id");
    }

    private String sessionUser(HttpExchange exchange) {
        List<String> cookies = exchange.getRequestHeaders().get("Cookie");
        if (cookies != null) {
            for (String header : cookies) {
                for (String cookie : header.split(";")) {
                    String[] pair = cookie.trim().split("=", 2);
                    if (pair.length == 2 && pair[0].equals(SESSION_COOKIE) && sessions.containsKey(pair[1])) {
                        return sessions.get(pair[1]);
                    }
                }
            }
        }
        return null;
    }

    // helpers

    private static void send(HttpExchange exchange, int status, JsonElement body) throws IOException {
        byte[] bytes = GSON.toJson(body).getBytes(StandardCharsets.UTF_8);
        // no ETag or Last-Modified, and nothing for Volley to cache
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.getResponseHeaders().set("Cache-Control", "no-store");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static byte[] readAll(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            return in.readAllBytes();
        }
    }

    private static JsonElement body(HttpExchange exchange) throws IOException {
        return JsonParser.parseString(new String(readAll(exchange), StandardCharsets.UTF_8));
    }

    /** Splits a multipart/form-data body into its fields' bytes and its files' names. */
    private static void multipart(byte[] body, String boundary, Map<String, byte[]> values, Map<String, String> fileNames) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] headerEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int position = indexOf(body, delimiter, 0);
        while (position >= 0) {
            int start = position + delimiter.length + 2;
            int next = indexOf(body, delimiter, start);
            int contentStart = indexOf(body, headerEnd, start);
            if (next < 0 || contentStart < 0 || contentStart > next) {
                break;
            }
            String headers = new String(body, start, contentStart - start, StandardCharsets.UTF_8);
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            Matcher fileName = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
            if (name.find()) {
                values.put(name.group(1), Arrays.copyOfRange(body, contentStart + 4, next - 2));
                if (fileName.find()) {
                    fileNames.put(name.group(1), fileName.group(1));
                }
            }
            position = next;
        }
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            int j = 0;
            while (j < pattern.length && data[i + j] == pattern[j]) {
                j++;
            }
            if (j == pattern.length) {
                return i;
            }
        }
        return -1;
    }

    /** The app URL-encodes query keys and values as UTF-8, so they are decoded the same way. */
    private static Map<String, String> query(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                String[] parts = pair.split("=", 2);
                map.put(decode(parts[0]), parts.length > 1 ? decode(parts[1]) : "");
            }
        }
        return map;
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return text;
        }
    }

    private static String str(JsonObject row, String key) {
        JsonElement value = row.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static boolean bool(JsonObject row, String key) {
        JsonElement value = row.get(key);
        return value != null && !value.isJsonNull() && value.getAsBoolean();
    }

    private static boolean isDeleted(JsonObject row) {
        return bool(row, "Excluido");
    }

    private static String html(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static boolean isBlank(String text) {
        return text == null || text.trim().isEmpty();
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date());
    }

    private static String sha1(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
