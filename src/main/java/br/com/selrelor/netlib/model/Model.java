package br.com.selrelor.netlib.model;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import br.com.selrelor.model.User;
import br.com.selrelor.netlib.request.DateDeserializer;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.orm.SugarRecord;
import com.orm.dsl.Table;
import com.orm.dsl.Unique;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of every entity: a Sugar table row identified by the server's uuid, with the flags the
 * synchronizer reads to decide what to push.
 */
@Table
public abstract class Model {

    private Long id;

    @Expose
    @SerializedName("Id")
    @Unique
    private String uuid;

    // SYNC = 0 marks a local change that the server hasn't got yet.
    private boolean sync;

    @Expose
    @SerializedName("Excluido")
    private boolean deleted;

    // EDITED = 1 sends the row by PUT instead of POST.
    private boolean edited;

    private Date syncDate;

    @Expose
    @SerializedName("DataAlteracao")
    private Date lastChangeDate;

    @Expose
    @SerializedName("DatUsuarioAlteracaoId")
    private String lastChangeUser;

    @Expose
    @SerializedName("DataCadastro")
    private Date registrationDate;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String newUuid() {
        uuid = UUID.randomUUID().toString();
        return uuid;
    }

    /**
     * The uuid as a ready-to-use SQL literal.
     */
    public String getUuidForQuery() {
        return buildUuidForQuery(uuid);
    }

    public boolean isSynchronized() {
        return sync;
    }

    public void setSynchronized(boolean sync) {
        this.sync = sync;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
        this.sync = false;
    }

    public boolean isEdited() {
        return edited;
    }

    public void setEdited(boolean edited) {
        this.edited = edited;
    }

    public Date getSyncDate() {
        return syncDate;
    }

    public void setSyncDate(Date syncDate) {
        this.syncDate = syncDate;
    }

    public Date getLastChangeDate() {
        return lastChangeDate;
    }

    public Date getRegistrationDate() {
        return registrationDate;
    }

    @Nullable
    public User getLastChangeUser() {
        return findByUuid(User.class, lastChangeUser);
    }

    /**
     * Saves a local change: the row is marked unsynchronized and stamped with the change.
     */
    public long save() {
        Date now = new Date();
        User user = User.getLoggedUser();

        sync = false;
        lastChangeDate = now;
        lastChangeUser = user == null ? lastChangeUser : user.getUuid();
        if (registrationDate == null) {
            registrationDate = now;
        }

        return SugarRecord.save(this);
    }

    public boolean delete() {
        if (id != null) {
            return deleteAll(getClass(), "ID = ?", String.valueOf(id)) > 0;
        }
        return uuid != null && deleteAll(getClass(), "UUID = ?", uuid) > 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (uuid == null || o == null || getClass() != o.getClass()) {
            return false;
        }
        return uuid.equals(((Model) o).uuid);
    }

    @Override
    public int hashCode() {
        return uuid == null ? System.identityHashCode(this) : uuid.hashCode();
    }

    public static boolean equals(@Nullable Model a, @Nullable Model b) {
        return a == null ? b == null : a.equals(b);
    }

    /**
     * Saves the row as it is, without stamping it or touching its flags.
     */
    public static long save(@NonNull Model model) {
        return SugarRecord.save(model);
    }

    public static <T extends Model> List<T> find(Class<T> type, String whereClause, String... whereArgs) {
        return SugarRecord.find(type, whereClause, whereArgs);
    }

    public static <T extends Model> List<T> findWithQuery(Class<T> type, String query, String... arguments) {
        return SugarRecord.findWithQuery(type, query, arguments);
    }

    public static <T extends Model> List<T> findAll(Class<T> type) {
        return SugarRecord.listAll(type);
    }

    @Nullable
    public static <T extends Model> T first(Class<T> type, String whereClause, String... whereArgs) {
        List<T> list = SugarRecord.find(type, whereClause, whereArgs, null, null, "1");
        return list.isEmpty() ? null : list.get(0);
    }

    public static long count(Class<?> type, String whereClause, String... whereArgs) {
        return SugarRecord.count(type, whereClause, whereArgs);
    }

    public static boolean exists(Class<?> type, String whereClause, String... whereArgs) {
        return count(type, whereClause, whereArgs) > 0;
    }

    public static <T extends Model> int deleteAll(Class<T> type, String whereClause, String... whereArgs) {
        return SugarRecord.deleteAll(type, whereClause, whereArgs);
    }

    @Nullable
    public static <T extends Model> T findByUuid(Class<T> type, @Nullable String uuid) {
        return uuid == null ? null : first(type, "UUID = ?", uuid);
    }

    public static String buildUuidForQuery(@Nullable String uuid) {
        return uuid == null ? "NULL" : "'" + uuid.replace("'", "''") + "'";
    }

    /**
     * A null entry (a list of "nothing chosen") gives NULL, which matches no row.
     */
    public static String buildUuidForQuery(List<? extends Model> models) {
        StringBuilder builder = new StringBuilder();

        for (Model model : models) {
            if (builder.length() > 0) {
                builder.append(", ");
            }
            builder.append(buildUuidForQuery(model != null ? model.getUuid() : null));
        }

        return builder.toString();
    }

    /**
     * Parses a server row. The local id of the row with the same uuid is kept, so saving the parsed
     * copy replaces that row, and a pulled row counts as known to the server.
     */
    public static <T extends Model> T fromJson(JSONObject json, Class<T> type) throws JSONException {
        return fromJson(gson(), json.toString(), type);
    }

    public static <T extends Model> List<T> fromJson(JSONArray json, Class<T> type) throws JSONException {
        Gson gson = gson();
        List<T> list = new ArrayList<>();

        for (int i = 0; i < json.length(); i++) {
            list.add(fromJson(gson, json.getJSONObject(i).toString(), type));
        }

        return list;
    }

    private static <T extends Model> T fromJson(Gson gson, String json, Class<T> type) throws JSONException {
        T model;

        try {
            model = gson.fromJson(json, type);
        }
        catch (JsonParseException e) {
            throw new JSONException(e.getMessage());
        }

        Model parsed = model;
        Model local = findByUuid(type, model.getUuid());
        parsed.id = local == null ? null : local.id;
        parsed.syncDate = local == null || local.syncDate == null ? new Date() : local.syncDate;
        if (parsed.lastChangeDate == null) {
            parsed.lastChangeDate = parsed.syncDate;
        }

        return model;
    }

    private static Gson gson() {
        return new GsonBuilder()
                .excludeFieldsWithoutExposeAnnotation()
                .registerTypeAdapter(Date.class, new DateDeserializer())
                .create();
    }
}
