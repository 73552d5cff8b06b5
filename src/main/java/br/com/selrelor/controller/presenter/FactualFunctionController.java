/*
 * Supplies the entity-specific hooks that the generic FactualController needs for factual entries
 * tied to employee functions. These hooks cover looking up DcrFactualFunction records, listing the
 * EmployeeFunction models for a client and project, and building new project links or factual
 * entries from a chosen function.
 */
package br.com.selrelor.controller.presenter;

import android.content.Context;
import android.support.annotation.NonNull;

import br.com.selrelor.model.Client;
import br.com.selrelor.model.Dcr;
import br.com.selrelor.model.DcrFactualFunction;
import br.com.selrelor.model.EmployeeFunction;
import br.com.selrelor.model.EmployeeFunctionProject;
import br.com.selrelor.model.Project;
import br.com.selrelor.netlib.model.Model;
import br.com.selrelor.view.FactualView;

import java.util.List;

public class FactualFunctionController extends FactualController<DcrFactualFunction, EmployeeFunction, EmployeeFunctionProject> {

    public FactualFunctionController(@NonNull Context context, @NonNull FactualView view) {
        super(context, view);
    }


    @Override
    protected DcrFactualFunction find(String uuid) {
        return Model.findByUuid(DcrFactualFunction.class, uuid);
    }

    @Override
    protected List<DcrFactualFunction> findAll(Dcr dcr) {
        return DcrFactualFunction.findAll(dcr);
    }

    @Override
    protected List<DcrFactualFunction> findAll(Client client, Project project, Dcr dcr) {
        // This overload reuses findAllModels, so the same client/project function list is passed
        // as the second argument to the model-level lookup.
        return DcrFactualFunction.findAll(dcr, findAllModels(client, project));
    }

    @Override
    protected List<EmployeeFunction> findAllModels(Client client, Project project) {
        return EmployeeFunction.findAll(client, project);
    }

    @Override
    protected List<EmployeeFunction> findAllModelsNotInProject(Client client, Project project, Dcr dcr) {
        return EmployeeFunction.findAllNotInProject(client, project, dcr);
    }

    @Override
    protected EmployeeFunctionProject createProject(EmployeeFunction model) {
        EmployeeFunctionProject project = new EmployeeFunctionProject();
        // The link stores the function's uuid as a plain id rather than holding the
        // EmployeeFunction object.
        project.setEmployeeFunctionId(model.getUuid());
        return project;
    }

    @Override
    protected DcrFactualFunction createFactual(EmployeeFunction model) {
        DcrFactualFunction factual = new DcrFactualFunction();
        // As with createProject, the new entry only carries the function's uuid. No other field is
        // set here, so callers must fill in the rest before saving.
        factual.setEmployeeFunctionId(model.getUuid());
        return factual;
    }

}
