package br.com.selrelor.bim;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import br.com.selrelor.netlib.Netlib;

/**
 * Finds the web page that shows a project's BIM model (an Autodesk Forge file). The BIM viewer
 * service itself can't be reached here, so the page is the Forge file as the backend serves it in
 * its files area ({endpoint}/files/...), like every other media file.
 */
public abstract class BimRequest {

    public interface BimRequestCallback {

        void done(@Nullable String url, @Nullable Exception exception);

    }

    /**
     * The callback always runs on the main thread, since callers update the screen from it. The
     * project id is what the viewer service would need; the files area needs only the file.
     */
    public static void request(@NonNull Context context, int projectId, @Nullable final String forgeFile,
                               @NonNull final BimRequestCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (forgeFile == null || forgeFile.isEmpty()) {
                    callback.done(null, new Exception("No BIM model for this service"));
                } else {
                    callback.done(Netlib.getInstance().getEndpoint() + "/files/" + forgeFile, null);
                }
            }
        });
    }

}
