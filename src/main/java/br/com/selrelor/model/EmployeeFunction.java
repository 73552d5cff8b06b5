/*
 * Holds a client's employee function records and offers two listings: the functions linked to a
 * project, and the functions not linked to it, optionally minus those the given Dcr already uses.
 * Both listings sort by description with localized collation and return only rows whose DELETED
 * flag is 0.
 */
package br.com.selrelor.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.orm.dsl.Table;

import java.util.ArrayList;
import java.util.List;

@Table
public class EmployeeFunction extends DcrFactualModel {
    @SerializedName("AdmFuncionarioFuncaoId")
    @Expose
    private String admEmployeeFunctionId;

    public String getAdmEmployeeFunctionId() {
        return admEmployeeFunctionId;
    }

    public void setAdmEmployeeFunctionId(String admEmployeeFunctionId) {
        this.admEmployeeFunctionId = admEmployeeFunctionId;
        setSynchronized(false);
    }

    public static List<EmployeeFunction> findAll(Client client, Project project) {
        final String clientId = client.getUuidForQuery();
        final String projectId = project.getUuidForQuery();

        // The where conditions on EFP columns drop every function that has no link row, even
        // though the join is a left join. Only functions linked to the project for that client
        // remain.
        return findWithQuery(EmployeeFunction.class, " " +
            " select EF.* from EMPLOYEE_FUNCTION EF " +
            " left join EMPLOYEE_FUNCTION_PROJECT EFP " +
            " on EF.UUID = EFP.EMPLOYEE_FUNCTION_ID " +
            " where EFP.CLIENT_ID = " + clientId +
            " and EFP.PROJECT_ID = " + projectId +
            " and EF.DELETED = 0 " +
            " order by EF.DESCRIPTION collate localized");
    }

    public static List<EmployeeFunction> findAllNotInProject(Client client, Project project, Dcr dcr) {
        final String projectId = project.getUuidForQuery();
        final String clientId = client.getUuidForQuery();

        // The subquery checks only the project, so it counts link rows whatever their DELETED
        // flag.
        final List<EmployeeFunction> employeeFunctions =
            findWithQuery(EmployeeFunction.class, " " +
                "select EF.* from EMPLOYEE_FUNCTION EF " +
                "where EF.UUID not in " +
                "(select EFP.EMPLOYEE_FUNCTION_ID from EMPLOYEE_FUNCTION_PROJECT EFP " +
                "where EFP.PROJECT_ID = " + projectId + ") " +
                "and EF.CLIENT_ID = " + clientId + " " +
                "and EF.DELETED = 0 " +
                "order by EF.DESCRIPTION collate localized");

        if (dcr != null) {
            List<EmployeeFunction> output = new ArrayList<>();

            // Runs one exists query per candidate, and a function stays only if the Dcr has no
            // live DcrFactualFunction that uses it.
            for (EmployeeFunction employeeFunction: employeeFunctions) {
                if (!exists(DcrFactualFunction.class, "DCR_ID = ? and EMPLOYEE_FUNCTION_ID = ?" +
                    " and DELETED = 0", new String[]{dcr.getUuid(), employeeFunction.getUuid()})) {

                    output.add(employeeFunction);
                }
            }

            return output;
        } else {
            // A null dcr returns the query's own list.
            return employeeFunctions;
        }
    }
}
