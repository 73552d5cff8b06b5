/*
 * Ties an employee function, by uuid, to the scope held in DcrFactualModelProject, and changing
 * that id marks the row unsynchronized.
 */
package br.com.selrelor.model;

import android.support.annotation.NonNull;

import br.com.selrelor.netlib.model.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.orm.dsl.Table;

@Table
public class EmployeeFunctionProject extends DcrFactualModelProject {
    @SerializedName("DatFuncionarioFuncaoId")
    @Expose
    private String employeeFunctionId;

    public String getEmployeeFunctionId() {
        return employeeFunctionId;
    }

    public void setEmployeeFunctionId(@NonNull String employeeFunctionId) {
        this.employeeFunctionId = employeeFunctionId;
        setSynchronized(false);
    }

    /**
     * Resolves the function with a new lookup on every call.
     */
    public EmployeeFunction getEmployeeFunction() {
        return Model.findByUuid(EmployeeFunction.class, employeeFunctionId);
    }
}
