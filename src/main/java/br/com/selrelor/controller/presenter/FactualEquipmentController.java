/*
 * Equipment-family variant of FactualController: factual records are DcrFactualEquipment rows, the
 * catalog is EquipmentFamily and project links are EquipmentFamilyProject. The lookup hooks
 * delegate to finders of those model classes, and the two factories build bare instances.
 */
package br.com.selrelor.controller.presenter;

import android.content.Context;
import android.support.annotation.NonNull;

import br.com.selrelor.model.Client;
import br.com.selrelor.model.Dcr;
import br.com.selrelor.model.DcrFactualEquipment;
import br.com.selrelor.model.EquipmentFamily;
import br.com.selrelor.model.EquipmentFamilyProject;
import br.com.selrelor.model.Project;
import br.com.selrelor.netlib.model.Model;
import br.com.selrelor.view.FactualView;

import java.util.List;

public class FactualEquipmentController extends FactualController<DcrFactualEquipment, EquipmentFamily, EquipmentFamilyProject> {

    public FactualEquipmentController(@NonNull Context context, @NonNull FactualView view) {
        super(context, view);
    }

    @Override
    protected DcrFactualEquipment find(String uuid) {
        return Model.findByUuid(DcrFactualEquipment.class,
                                uuid);
    }

    @Override
    protected List<DcrFactualEquipment> findAll(Dcr dcr) {
        return DcrFactualEquipment.findAll(dcr);
    }

    @Override
    protected List<DcrFactualEquipment> findAll(Client client, Project project, Dcr dcr) {
        // Passes the project's equipment families along with the DCR, which may be null in enabled
        // mode.
        return DcrFactualEquipment.findAll(dcr, findAllModels(client, project));
    }

    @Override
    protected List<EquipmentFamily> findAllModels(Client client, Project project) {
        return EquipmentFamily.findAll(client, project);
    }

    @Override
    protected List<EquipmentFamily> findAllModelsNotInProject(Client client, Project project, Dcr dcr) {
        return EquipmentFamily.findAllNotInProject(client, project, dcr);
    }

    @Override
    protected EquipmentFamilyProject createProject(EquipmentFamily model) {

        // Only the family uuid is set here; FactualController assigns the uuid, the client and
        // project ids, and saves the link.
        EquipmentFamilyProject equipmentFunctionProject = new EquipmentFamilyProject();
        equipmentFunctionProject.setEquipmentFamilyId(model.getUuid());

        return equipmentFunctionProject;

    }

    @Override
    protected DcrFactualEquipment createFactual(EquipmentFamily model) {

        // An unsaved row holding only the family uuid; the base class sets quantity 0 and fills
        // the other ids on save.
        DcrFactualEquipment factualEquipment = new DcrFactualEquipment();
        factualEquipment.setEquipmentFamilyId(model.getUuid());

        return factualEquipment;

    }
}
