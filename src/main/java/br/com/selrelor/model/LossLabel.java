/*
 * Describes a loss label of a client: short initials, a code, a short and a full description, a
 * color value and flags for loss and active, all mapped to the server's JSON names and stored as a
 * table. Each setter clears the synchronized flag. findAll reaches labels through the
 * LossLabelProject link rows, returning only labels linked to a given project.
 */
package br.com.selrelor.model;

import android.support.annotation.NonNull;
import android.support.annotation.Size;

import br.com.selrelor.netlib.model.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.orm.dsl.Table;

import java.util.List;

@Table
public class LossLabel extends Model {

    @Expose
    @SerializedName("DatClienteId")
    private String clientId;

    @Expose
    @SerializedName("Sigla")
    private String initials;

    @Expose
    @SerializedName("Codigo")
    private String code;

    @Expose
    @SerializedName("Descricao")
    private String description;

    @Expose
    @SerializedName("DescricaoCompleta")
    private String fullDescription;

    @Expose
    @SerializedName("Cor")
    private String color;

    @Expose
    @SerializedName("Perda")
    private boolean loss;

    @Expose
    @SerializedName("Ativo")
    private boolean active;

    public String getClientId() {

        return clientId;
    }

    public void setClientId(@NonNull final String clientId) {

        this.clientId = clientId;
        setSynchronized(false);
    }

    public String getInitials() {

        return initials;
    }

    public void setInitials(@Size(max = 5) final String initials) {

        this.initials = initials;
        setSynchronized(false);
    }

    public String getCode() {

        return code;
    }

    public void setCode(@Size(max = 10) final String code) {

        this.code = code;
        setSynchronized(false);
    }

    public String getDescription() {

        return description;
    }

    public void setDescription(@Size(max = 50) final String description) {

        this.description = description;
        setSynchronized(false);
    }

    public String getFullDescription() {

        return fullDescription;
    }

    public void setFullDescription(@NonNull @Size(max = 399) final String fullDescription) {

        this.fullDescription = fullDescription;
        setSynchronized(false);
    }

    public String getColor() {

        return color;
    }

    public void setColor(@Size(max = 7) final String color) {

        this.color = color;
        setSynchronized(false);
    }

    public boolean isLoss() {

        return loss;
    }

    public void setLoss(final boolean loss) {

        this.loss = loss;
        setSynchronized(false);
    }

    public boolean isActive() {

        return active;
    }

    public void setActive(final boolean active) {

        this.active = active;
        setSynchronized(false);
    }

    public Client getClient() {

        return Model.findByUuid(Client.class, clientId);
    }

    /**
     * The project reference comes from getUuidForQuery and is placed straight into the SQL text
     * rather than bound as an argument.
     */
    public static List<LossLabel> findAll(final Project project) {

        String projectId = project.getUuidForQuery();
        StringBuilder query = new StringBuilder();
        // A label comes back once per matching link row, so two live links between the same label
        // and project yield it twice. Both the link and the label must have DELETED = 0, and with
        // no ORDER BY the order is whatever SQLite returns; the space-only appends just pad the
        // text.
        query.append("  select LL.* from LOSS_LABEL as LL ");
        query.append("                                     ");
        query.append(" join LOSS_LABEL_PROJECT as LLP      ");
        query.append("                                     ");
        query.append(" on  LLP.LOSS_LABEL_ID = LL.UUID     ");
        query.append(" and LLP.PROJECT_ID    = " + projectId + " ");
        query.append(" and LLP.DELETED       = 0            ");
        query.append("                                     ");
        query.append(" where LL.DELETED = 0                ");
        query.append("                                     ");

        return Model.findWithQuery(LossLabel.class, query.toString());
    }
}
