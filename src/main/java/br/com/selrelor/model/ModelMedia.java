/*
 * Base for media records attached to another model by modelId and to a project, holding where the
 * file lives, its name, content type, size and optional location. Subclasses supply the folder
 * name through getPath. Static helpers move media between device and server through Netlib:
 * getMedia pulls records and downloads each image, postMedia uploads pending files for a model,
 * and deleteMedia sends deletions. The SYNC, DELETED and EDITED columns select what to post or
 * delete, and after a successful transfer the row is marked synchronized and saved.
 */
package br.com.selrelor.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;

import br.com.selrelor.netlib.Netlib;
import br.com.selrelor.netlib.model.Model;
import br.com.selrelor.netlib.request.Action;
import br.com.selrelor.netlib.request.DateSerializer;
import br.com.selrelor.netlib.request.Request;
import br.com.selrelor.netlib.request.RequestBuilder;
import br.com.selrelor.netlib.request.RequestResource;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.loopj.android.http.RequestParams;
import com.orm.SugarRecord;
import com.orm.dsl.Table;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Date;
import java.util.List;

@Table
public abstract class ModelMedia extends Model {

    @Expose
    @SerializedName("DatProjetoId")
    private String projectId;

    @Expose
    @SerializedName("ModeloId")
    private String modelId;

    @Expose
    @SerializedName("Diretorio")
    private String directory;

    @Expose
    @SerializedName("Nome")
    private String name;

    @Expose
    @SerializedName("ContentType")
    private String contentType;

    @Expose
    @SerializedName("Size")
    private int size;

    @Expose
    @SerializedName("Latitude")
    private Float latitude;

    @Expose
    @SerializedName("Longitude")
    private Float longitude;

    @Expose
    @SerializedName("Precisao")
    private Float precision;

    /**
     * Contract for media types to report their media class and delete their media.
     */
    public interface IModelMedia {

        Class getMediaType();

        void deleteMedia();
    }

    public String getProjectId() {

        return projectId;
    }

    public void setProjectId(String projectId) {

        this.projectId = projectId;
        setSynchronized(false);
    }

    public String getModelId() {

        return modelId;
    }

    public void setModelId(String modelId) {

        this.modelId = modelId;
        setSynchronized(false);
    }

    public String getDirectory() {

        return directory;
    }

    public void setDirectory(String directory) {

        this.directory = directory;
        setSynchronized(false);
    }

    public String getName() {

        return name;
    }

    public void setName(String name) {

        this.name = name;
        setSynchronized(false);
    }

    public String getContentType() {

        return contentType;
    }

    public void setContentType(String contentType) {

        this.contentType = contentType;
        setSynchronized(false);
    }

    public int getSize() {

        return size;
    }

    public void setSize(int size) {

        this.size = size;
        setSynchronized(false);
    }

    public Float getLatitude() {

        return latitude;
    }

    public void setLatitude(Float latitude) {

        this.latitude = latitude;
        setSynchronized(false);
    }

    public Float getLongitude() {

        return longitude;
    }

    public void setLongitude(Float longitude) {

        this.longitude = longitude;
        setSynchronized(false);
    }

    public Float getPrecision() {

        return precision;
    }

    public void setPrecision(Float precision) {

        this.precision = precision;
        setSynchronized(false);
    }

    /**
     * Folder name under the app folder on external storage where saveImageToInternalStorage writes
     * this media type's files.
     */
    protected abstract String getPath();

    public void downloadImage() {

        try {
            // Each "~" in the stored directory is replaced with the Netlib endpoint, so a value
            // such as "~/img/a.jpg" becomes the endpoint followed by "/img/a.jpg"; the connection
            // is wrapped for Firebase Performance monitoring.
            HttpURLConnection connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(new URL(getDirectory().replaceAll("~", Netlib.getInstance().getEndpoint())).openConnection());
            connection.setRequestProperty("Accept-Encoding", "gzip");
            connection.setRequestMethod("GET");
            connection.setDoInput(true);
            connection.connect();
            // The remote directory is overwritten with the local file path. If saving fails, the
            // remote directory is kept and the row is not saved here.
            String localPath = saveImageToInternalStorage(BitmapFactory.decodeStream(connection.getInputStream()));
            if (!localPath.isEmpty()) {
                setDirectory(localPath);
                // The local path is set before marking the row synchronized because setDirectory
                // itself clears the flag; swapping the two lines would save the row as
                // unsynchronized.
                setSynchronized(true);
                save();
            }
        } catch (Exception e) {
            // Network, decoding and saving errors are printed and swallowed, so the caller cannot
            // tell a failed download from a successful one.
            e.printStackTrace();
        }
    }

    /**
     * Returns the written file's path, or an empty string on any error, which downloadImage uses
     * to skip the update. A null bitmap from a failed decode ends here as a caught exception and
     * also gives the empty string.
     */
    private String saveImageToInternalStorage(Bitmap image) {

        try {
            StringBuilder path = new StringBuilder();
            path.append(Environment.getExternalStorageDirectory());
            path.append(File.separator);
            path.append("br.com.selrelor.controller");
            path.append(File.separator);
            path.append(getPath());
            String root = path.toString();
            File myDir = new File(root);
            if (!myDir.exists()) {
                myDir.mkdirs();
            }
            File imageFile = new File(root, getName());
            // The name must resolve to a file inside the media folder; a name like "../a.jpg"
            // resolves outside it and raises an IOException, which the catch turns into an empty
            // result.
            if (!imageFile.getCanonicalPath().startsWith(myDir.getCanonicalPath() + File.separator)) {
                throw new IOException("Invalid media file name: " + getName());
            }
            String str = imageFile.getPath();
            FileOutputStream fos = new FileOutputStream(imageFile);
            // The image is always re-encoded as JPEG at quality 100, whatever the stored
            // contentType says.
            image.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.close();
            return str;
        } catch (Exception e) {
            Log.e("saveToInternalStorage()", e.getMessage());
            return "";
        }
    }

    private static final String PARAM_IMAGE = "image";

    private static final String PARAM_MODEL = "model";

    private static final String PARAM_USER_ID = "usuarioId";

    private static final String PACKAGE_NAME = "br.com.selrelor.controller";

    public static <M extends ModelMedia> List<M> syncMedia(final Class<M> modelType, final Action action, final boolean force) throws IOException {

        return null;
    }

    /**
     * Fetches media of the given type for an action. Deleted entries are removed locally; the
     * others are downloaded, flagged synchronized and saved again, so a row is stored even when
     * its download failed, keeping the remote directory. Returns the server list as received, or
     * null when Netlib returns null.
     */
    public static <M extends ModelMedia> List<M> getMedia(final Class<M> modelType, final Action action) {

        RequestBuilder requestModel = new RequestBuilder(modelType);
        requestModel.addAction(action);
        List<M> models = (List<M>) Netlib.getInstance().request(Request.Method.GET, requestModel, Netlib.RESPONSE_TYPE_MODEL);
        if (models != null) {
            for (M model : models) {
                if (model.isDeleted()) {
                    model.delete();
                } else {
                    model.downloadImage();
                    model.setSynchronized(true);
                    SugarRecord.save(model);
                }
            }
        }
        return models;
    }

    public static <M extends ModelMedia> boolean postMedia(Class<M> modelType, String modelId) {

        User loggedUser = User.getLoggedUser();
        if (loggedUser != null) {
            // Picks the rows for this modelId whose SYNC, DELETED and EDITED flags are all 0.
            List<M> list = Model.find(modelType, " SYNC = ? and DELETED = ? and EDITED = ? and MODEL_ID = ?", "0", "0", "0", modelId);
            for (M model : list) {
                RequestParams params = new RequestParams();
                try {
                    File imageFile = new File(model.getDirectory());
                    // The content type comes from the file name, e.g. "a.jpg" gives "image/jpeg",
                    // and is set before serializing so the JSON carries it.
                    model.setContentType(URLConnection.guessContentTypeFromName(imageFile.getName()));
                    params.put(PARAM_USER_ID, loggedUser.getUuid());
                    params.put(PARAM_IMAGE, imageFile);
                    // Only @Expose fields go into the JSON, and Date values pass through
                    // DateSerializer.
                    params.put(PARAM_MODEL, new GsonBuilder().excludeFieldsWithoutExposeAnnotation().registerTypeAdapter(Date.class, new DateSerializer()).create().toJson(model));
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                String resource = RequestResource.get(modelType.getSimpleName());
                // The first failed upload stops the loop and returns false; media posted before it
                // stay saved as synchronized. With a logged-in user and no pending rows the result
                // is true.
                if (Netlib.getInstance().postMedia(params, resource, model)) {
                    model.setSyncDate(new Date());
                    model.setSynchronized(true);
                    SugarRecord.save(model);
                } else {
                    return false;
                }
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Sends a DELETE for each unsynchronized row marked DELETED for this modelId. A non-null
     * response removes the local row; a null one leaves it in place and makes the result false,
     * but the loop goes on with the rest. No matching rows gives true.
     */
    public static <M extends ModelMedia> boolean deleteMedia(Class<M> modelType, String modelId) {

        boolean validation = true;
        List<M> modelMedia = Model.find(modelType, " SYNC = ? and DELETED = ? and EDITED = ? and MODEL_ID = ?", "0", "1", "0", modelId);
        for (M media : modelMedia) {
            RequestBuilder requestModel = new RequestBuilder(modelType, media.getUuid());
            if (Netlib.getInstance().request(Request.Method.DELETE, requestModel) != null) {
                media.delete();
            } else {
                validation = false;
            }
        }
        return validation;
    }
}
