/*
 * Looks up the service resource path segment for a model class by its simple name, from a fixed
 * table filled once when the class loads. RequestBuilder.buildUrl calls get with
 * type.getSimpleName() and appends the result after a slash. For a name missing from the table,
 * get returns null, and the string concatenation in the URL builder writes it as the text null.
 */
package br.com.selrelor.netlib.request;

import java.util.HashMap;
import java.util.Map;

/**
 * Maps model class names to their service resource names.
 */

public abstract class RequestResource {

    /**
     * Double-brace initialisation: an anonymous HashMap subclass whose instance initializer puts
     * every entry once, at class load. The shown code never changes the map afterwards, so callers
     * only read it.
     */
    private static final Map<String, String> resourceMap = new HashMap<String, String>() {
        {
            // Keys must match Class.getSimpleName() exactly, case included and without package, so
            // two model classes with the same simple name share one entry. A repeated key would
            // replace the earlier value, since put overwrites.
            put("AdmPermissionCompanyTeam", "AdmPermissaoEmpresaEquipe");
            put("AdmPermissionService", "AdmPermissaoServico");
            put("AdmPermissionVerificationService", "AdmPermissaoVerificacaoServico");
            put("AdmVerificationAnswer", "AdmResposta");
            put("AdmWeatherCondition", "AdmCondicaoClimatica");
            put("Area", "Area");
            put("Client", "Cliente");
            put("Company", "Empresa");
            put("Employee", "Funcionario");
            put("EmployeeFunction", "FuncionarioFuncao");
            put("EmployeeFunctionProject", "FuncionarioFuncaoProjeto");
            put("EmployeeProject", "FuncionarioProjeto");
            put("EmployeeTeam", "FuncionarioEquipe");
            put("EquipmentFamily", "EquipamentoFamilia");
            put("EquipmentFamilyProject", "EquipamentoFamiliaProjeto");
            // This entry, like Plan and Role, gains an Adm prefix that the class name lacks, so
            // values cannot be derived from keys by rule.
            put("Functionality", "AdmFuncionalidade");
            put("FunctionalityGroup", "AdmFuncionalidadeGrupo");
            put("FunctionalityPlan", "AdmFuncionalidadePlano");
            put("FunctionalityRole", "AdmFuncionalidadePapel");
            // Classes starting with Dcr map to resources starting with Rdo, for example DcrShift
            // to RdoTurno and DcrWeather to RdoCondicaoClimatica.
            put("Dcr", "Rdo");
            put("DcrFactualEquipment", "RdoEfetivoEquipamento");
            put("DcrFactualFunction", "RdoEfetivoFuncao");
            put("DcrInterference", "RdoInterferencia");
            put("DcrInterferenceArea", "RdoInterferenciaArea");
            put("DcrInterferenceAttachment", "RdoInterferenciaAnexo");
            put("DcrInterferenceService", "RdoInterferenciaServico");
            put("DcrLabel", "RdoEtiqueta");
            put("DcrObservation", "RdoObservacao");
            put("DcrProduction", "RdoProducao");
            put("DcrProductionAttachment", "RdoProducaoAnexo");
            put("DcrShift", "RdoTurno");
            put("DcrStatus", "RdoStatus");
            put("DcrVerificationService", "RdoVerificacaoServico");
            put("DcrVerificationServiceComposition", "RdoVerificacaoServicoComposicao");
            put("DcrWeather", "RdoCondicaoClimatica");
            put("DcrWorkforce", "RdoMaoDeObra");
            put("DcrWorkforceComposition", "RdoMaoDeObraComposicao");
            put("DcrWorkforceEmployee", "RdoMaoDeObraFuncionario");
            put("Interference", "Interferencia");
            put("InterferenceCategory", "InterferenciaCategoria");
            put("InterferenceSubcategory", "InterferenciaSubcategoria");
            put("LossLabel", "EtiquetaPerda");
            put("LossLabelProject", "EtiquetaPerdaProjeto");
            put("Plan", "AdmPlano");
            put("Planning", "Programacao");
            put("PlanningVersion", "ProgramacaoVersao");
            put("PointingUnit", "UnidadeApontamento");
            put("Project", "Projeto");
            put("Role", "AdmPapel");
            put("Service", "Servico");
            put("ServiceProject", "ServicoProjeto");
            put("ServiceProjectArea", "ServicoProjetoArea");
            put("ServiceProjectCompany", "ServicoProjetoEmpresa");
            put("Shift", "Turno");
            put("ShiftProject", "TurnoProjeto");
            put("System", "Sistema");
            put("Team", "Equipe");
            put("TeamProject", "EquipeProjeto");
            put("Unit", "Unidade");
            put("User", "Usuario");
            put("UserClient", "UsuarioCliente");
            put("UserCompany", "UsuarioEmpresa");
            put("UserConfiguration", "UsuarioConfiguracao");
            put("UserFunctionality", "UsuarioFuncionalidade");
            put("UserPhoto", "UsuarioAnexo");
            put("UserProject", "UsuarioProjeto");
            put("UserRole", "UsuarioPapel");
            put("UserTeam", "UsuarioEquipe");
            put("Verification", "Verificacao");
            put("VerificationComposition", "VerificacaoComposicao");
            put("VerificationService", "VerificacaoServico");
        }
    };

    /**
     * Returns the resource name for a class simple name, or null when the key is absent. A null
     * key also just yields null, because HashMap.get accepts null.
     */
    public static String get(String key) {
        return resourceMap.get(key);
    }

}
