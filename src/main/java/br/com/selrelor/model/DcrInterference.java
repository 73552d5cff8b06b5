/*
 * Records one interference on a DCR: its type, category and subcategory, start and end times, a
 * note, and whether work stopped. It also owns child area and service rows and media attachments.
 * The sync methods push local changes in three passes (deletes, creates, edits), each selected by
 * the SYNC, DELETED and EDITED columns, then hand the children or a server fetch to Synchronizer.
 * setDeleted cascades to the children and attachments. The static finders give lists, counts and a
 * completeness check for one DCR.
 */
package br.com.selrelor.model;

import android.support.annotation.NonNull;
import android.support.annotation.Size;

import br.com.selrelor.netlib.Netlib;
import br.com.selrelor.netlib.model.Model;
import br.com.selrelor.netlib.request.Action;
import br.com.selrelor.netlib.request.Request;
import br.com.selrelor.netlib.request.RequestBuilder;
import br.com.selrelor.sync.Synchronizer;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.orm.SugarRecord;
import com.orm.dsl.Table;

import java.util.Date;
import java.util.List;

@Table
public class DcrInterference extends DcrRelatedModel implements ModelMedia.IModelMedia {

    /**
     * Each setter below stores its value and clears the synchronized flag; none of them saves.
     */
    @SuppressWarnings("CanBeFinal") @Expose @SerializedName("DatInterferenciaId") private String interferenceId;
    @SuppressWarnings("CanBeFinal") @Expose @SerializedName("DatInterferenciaCategoriaId") private String interferenceCategoryId;
    @SuppressWarnings("CanBeFinal") @Expose @SerializedName("DatInterferenciaSubcategoriaId") private String interferenceSubcategoryId;
    @SuppressWarnings("CanBeFinal") @Expose @SerializedName("HoraInicio") private Date initialTime;
    @SuppressWarnings("CanBeFinal") @Expose @SerializedName("HoraTermino") private Date finalTime;
    @SuppressWarnings("CanBeFinal") @Expose @SerializedName("Descricao") private String observation;
    @SuppressWarnings("CanBeFinal") @Expose @SerializedName("Paralisado") private boolean idle;


    public String getInterferenceId() {

        return this.interferenceId;
    }


    public void setInterferenceId(@NonNull String interferenceId) {

        this.interferenceId = interferenceId;

        this.setSynchronized(false);
    }


    public String getInterferenceCategoryId() {

        return this.interferenceCategoryId;
    }


    public void setInterferenceCategoryId(@NonNull String interferenceCategoryId) {

        this.interferenceCategoryId = interferenceCategoryId;

        this.setSynchronized(false);
    }


    public String getInterferenceSubcategoryId() {

        return this.interferenceSubcategoryId;
    }


    public void setInterferenceSubcategoryId(@NonNull String interferenceSubcategoryId) {

        this.interferenceSubcategoryId = interferenceSubcategoryId;

        this.setSynchronized(false);
    }


    public Date getInitialTime() {

        return this.initialTime;
    }


    public void setInitialTime(Date initialTime) {

        this.initialTime = initialTime;

        this.setSynchronized(false);
    }


    public Date getFinalTime() {

        return this.finalTime;
    }


    public void setFinalTime(Date finalTime) {

        this.finalTime = finalTime;

        this.setSynchronized(false);
    }


    public String getObservation() {

        return this.observation;
    }


    public void setObservation(@Size(max = 3000) String observation) {

        this.observation = observation;

        this.setSynchronized(false);
    }


    public boolean isIdle() {

        return this.idle;
    }


    public void setIdle(boolean idle) {

        this.idle = idle;

        this.setSynchronized(false);
    }


    public Interference getInterference() {

        return Model.findByUuid(Interference.class, interferenceId);
    }


    public InterferenceCategory getInterferenceCategory() {

        return Model.findByUuid(InterferenceCategory.class, interferenceCategoryId);
    }


    public InterferenceSubcategory getInterferenceSubcategory() {

        return Model.findByUuid(InterferenceSubcategory.class, interferenceSubcategoryId);
    }


    @SuppressWarnings("ConstantConditions")
    public List<DcrInterferenceAttachment> getAttachments() {

        // Attachments link back through MODEL_ID, which holds this interference's UUID, and rows
        // flagged deleted are left out.
        return Model.find(DcrInterferenceAttachment.class, "MODEL_ID = ? and DELETED = 0", this.getUuid());
    }


    public static void sync(Dcr dcr) {

        // With a null DCR the interference passes are skipped, but the area and service passes at
        // the end still run.
        if (dcr != null) {

            // Each array binds, in order, the placeholders of the matching query below: DCR_ID,
            // SYNC, DELETED and, for the last two, EDITED. A row with SYNC 0, DELETED 0 and EDITED
            // 1 falls into the modified pass and goes out by PUT.
            String[] newDeletedParams = {dcr.getUuid(), "0", "1"};
            String[] createdParams = {dcr.getUuid(), "0", "0", "0"};
            String[] modifiedParams = {dcr.getUuid(), "0", "0", "1"};

            List<DcrInterference> newDeleted = Model.find(DcrInterference.class, "  DCR_ID = ? and SYNC = ? and DELETED = ? ",
                                                                                 newDeletedParams);

            for (DcrInterference dcrInterference : newDeleted) {

                RequestBuilder request = new RequestBuilder<>(DcrInterference.class, dcrInterference.getUuid());

                request.addData(dcrInterference);


                // The local row is removed only when the DELETE call returns a result. On null it
                // keeps its flags and matches this query again on the next run.
                if (Netlib.getInstance().request(Request.Method.DELETE, request) != null) {

                    dcrInterference.delete();
                }
            }

            // Rows still missing a start or end time are held back from both POST and PUT until
            // both are set; deletions are sent regardless.
            List<DcrInterference> created = Model.find(DcrInterference.class, "  DCR_ID = ? and SYNC = ? and DELETED = ? and EDITED = ?  " +
                         " and INITIAL_TIME is not null and FINAL_TIME is not null ",
                         createdParams);

            for (DcrInterference dcrInterference : created) {

                RequestBuilder request = new RequestBuilder<>(DcrInterference.class);

                request.addData(dcrInterference);


                String uuid = Netlib.getInstance().request(Request.Method.POST, request);

                // The POST counts only when the server returns this row's own UUID. With local
                // UUID X, a reply of X marks it synced, while null or any other value leaves it
                // for the next run.
                if (uuid != null && dcrInterference.getUuid().equals(uuid)) {

                    dcrInterference.setSyncDate(new Date());

                    dcrInterference.setSynchronized(true);

                    // Saved with the static SugarRecord.save; its media then follow with 1 here
                    // and 2 in the PUT pass below.
                    SugarRecord.save(dcrInterference);

                    Synchronizer.syncMedia(dcrInterference, 1);
                }
            }

            List<DcrInterference> modified = Model.find(DcrInterference.class, "  DCR_ID = ? and SYNC = ? and DELETED = ? and EDITED = ?  " +
                         " and INITIAL_TIME is not null and FINAL_TIME is not null ",
                         modifiedParams);

            for (DcrInterference dcrInterference : modified) {

                RequestBuilder request = new RequestBuilder<>(DcrInterference.class, dcrInterference.getUuid());

                request.addData(dcrInterference);


                if (Netlib.getInstance().request(Request.Method.PUT, request) != null) {

                    // Clearing EDITED keeps the row out of the modified query on later runs.
                    dcrInterference.setEdited(false);

                    dcrInterference.setSynchronized(true);

                    SugarRecord.save(dcrInterference);

                    Synchronizer.syncMedia(dcrInterference, 2);
                }
            }
        }

        // Children run after their parents, each type in delete, post, put order. No DCR is
        // passed, so these calls are not limited by the dcr argument.
        Synchronizer.delete(DcrInterferenceArea.class);

        Synchronizer.post(DcrInterferenceArea.class);

        Synchronizer.put(DcrInterferenceArea.class);

        Synchronizer.delete(DcrInterferenceService.class);

        Synchronizer.post(DcrInterferenceService.class);

        Synchronizer.put(DcrInterferenceService.class);
    }


    public static void sync(Action action, boolean newDeleted) {

        // When newDeleted is false only the fetch at the end runs. When true, local changes across
        // all DCRs go out first, before the fetch.
        if (newDeleted) {

            // Deletions use the shared helper here, while creates and edits keep the UUID check
            // and media step of the DCR-scoped sync.
            Synchronizer.delete(DcrInterference.class);

            String[] createdParams = {"0", "0", "0"};
            String[] modifiedParams = {"0", "0", "1"};

            List<DcrInterference> created = Model.find(DcrInterference.class, " SYNC = ? and DELETED = ? and EDITED = ? and " +
                         " INITIAL_TIME is not null and FINAL_TIME is not null ",
                         createdParams);

            for (DcrInterference dcrInterference : created) {

                RequestBuilder request = new RequestBuilder<>(DcrInterference.class);

                request.addData(dcrInterference);


                String uuid = Netlib.getInstance().request(Request.Method.POST, request);

                if (uuid != null && dcrInterference.getUuid().equals(uuid)) {

                    dcrInterference.setSyncDate(new Date());

                    dcrInterference.setSynchronized(true);

                    SugarRecord.save(dcrInterference);

                    Synchronizer.syncMedia(dcrInterference, 1);
                }
            }

            List<DcrInterference> modified = Model.find(DcrInterference.class, " SYNC = ? and DELETED = ? and EDITED = ? and " +
                         " INITIAL_TIME is not null and FINAL_TIME is not null ",
                         modifiedParams);

            for (DcrInterference dcrInterference : modified) {

                RequestBuilder request = new RequestBuilder<>(DcrInterference.class, dcrInterference.getUuid());

                request.addData(dcrInterference);


                if (Netlib.getInstance().request(Request.Method.PUT, request) != null) {

                    dcrInterference.setEdited(false);

                    dcrInterference.setSynchronized(true);

                    SugarRecord.save(dcrInterference);

                    Synchronizer.syncMedia(dcrInterference, 2);
                }
            }
        }

        Synchronizer.get(DcrInterference.class, action);
    }


    @Override
    public void setDeleted(boolean deleted) {

        // Children and attachments are handled before this row's own flag is set. The row is then
        // saved at once, unlike the plain setters.
        setDeletedWithRelationshop(DcrInterferenceArea.class, deleted);

        setDeletedWithRelationshop(DcrInterferenceService.class, deleted);

        deleteMedia();

        super.setDeleted(deleted);

        save();
    }


    @SuppressWarnings({"ConstantConditions", "unchecked"})
    private <M extends Model> void setDeletedWithRelationshop(Class<M> type, boolean deleted) {

        // Only children whose DELETED is 0 are selected, matched on INTERFERENCE_ID.
        List<M> list = Model.find(type, "INTERFERENCE_ID = ? and DELETED = 0", this.getUuid());

        for (M model : list) {

            model.setDeleted(deleted);

            model.save();

            // Children that own media also drop theirs.
            if (model instanceof ModelMedia.IModelMedia) {

                ((ModelMedia.IModelMedia) model).deleteMedia();
            }
        }
    }


    public static List<DcrInterference> findAll(Dcr dcr) {

        // Newest change first; the UUID is bound as a parameter rather than placed in the text.
        String query = "select * from DCR_INTERFERENCE where DCR_ID = ? and DELETED = 0 order by LAST_CHANGE_DATE desc";

        return Model.findWithQuery(DcrInterference.class, query, dcr.getUuid());
    }


    public static long count(Dcr dcr) {

        return Model.count(DcrInterference.class, "DCR_ID = ? and DELETED = 0", new String[]{dcr.getUuid()});
    }


    public static boolean getStatus(Dcr dcr) {

        // True when any interference on the DCR that is not deleted still lacks a start or end
        // time, which are the rows the sync passes skip.
        return Model.exists(DcrInterference.class, "DCR_ID = ? and DELETED = 0 " +
                            " and (INITIAL_TIME is null or FINAL_TIME is null) ", new String[]{dcr.getUuid()});
    }


    @Override
    public Class getMediaType() {

        return DcrInterferenceAttachment.class;
    }


    @Override
    public void deleteMedia() {

        List<DcrInterferenceAttachment> list = getAttachments();

        for (DcrInterferenceAttachment dcrInterferenceAttachment : list) {

            // An attachment with no sync date is removed outright. One already synced is only
            // flagged deleted and saved, so its row remains.
            if (dcrInterferenceAttachment.getSyncDate() == null) {

                dcrInterferenceAttachment.delete();
            }
            else {

                dcrInterferenceAttachment.setDeleted(true);

                dcrInterferenceAttachment.save();
            }
        }
    }
}
