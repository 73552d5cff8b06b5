package br.com.selrelor.model;

import android.support.annotation.NonNull;
import android.support.annotation.Size;

import br.com.selrelor.netlib.model.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.orm.dsl.Table;

import java.util.ArrayList;
import java.util.List;

/**
 * Local record of a service, kept in sync with the server. Every setter clears the synchronized
 * flag, so any change queues the row for upload.
 */
@Table
public class Service extends Model {
    @Expose(serialize = true)
    @SerializedName("DatClienteId")
    private String clientId;

    @Expose(serialize = true)
    @SerializedName("DatServicoAgrupadorN1Id")
    private String serviceGroupN1Id;

    @Expose(serialize = true)
    @SerializedName("AdmServicoId")
    private String admServiceId;

    @Expose(serialize = true)
    @SerializedName("DatUnidadeId")
    private String unitId;

    @Expose(serialize = true)
    @SerializedName("DatUnidadeApontamentoId")
    private String pointingUnitId;

    @Expose(serialize = true)
    @SerializedName("Codigo")
    private String code;

    @Expose(serialize = true)
    @SerializedName("Descricao")
    private String description;

    @Expose(serialize = true)
    @SerializedName("DescricaoCompleta")
    private String fullDescription;

    @Expose(serialize = true)
    @SerializedName("FatorApontamento")
    private Float pointingFactor;

    @Expose(serialize = true)
    @SerializedName("Ativo")
    private boolean active;

    /**
     * Plain getters have no side effects. Only the setters mark the record as pending sync.
     */
    public String getClientId() {
        return this.clientId;
    }

    /**
     * Each setter calls setSynchronized(false) after assigning, even when the new value equals the
     * old one, so the record is queued again.
     */
    public void setClientId(@NonNull String clientId) {
        this.clientId = clientId;
        this.setSynchronized(false);
    }

    public String getServiceGroupN1Id() {
        return this.serviceGroupN1Id;
    }

    public void setServiceGroupN1Id(String serviceGroupN1Id) {
        this.serviceGroupN1Id = serviceGroupN1Id;
        this.setSynchronized(false);
    }

    public String getAdmServiceId() {
        return this.admServiceId;
    }

    public void setAdmServiceId(String admServiceId) {
        this.admServiceId = admServiceId;
        this.setSynchronized(false);
    }

    public String getUnitId() {
        return this.unitId;
    }

    public void setUnitId(@NonNull String unitId) {
        this.unitId = unitId;
        this.setSynchronized(false);
    }

    public String getPointingUnitId() {
        return this.pointingUnitId;
    }

    public void setPointingUnitId(String pointingUnitId) {
        this.pointingUnitId = pointingUnitId;
        this.setSynchronized(false);
    }

    public String getCode() {
        return this.code;
    }

    /**
     * The size limits on this and the description setters are lint annotations only. They are not
     * checked when the code runs.
     */
    public void setCode(@Size(max = 20) String code) {
        this.code = code;
        this.setSynchronized(false);
    }

    public String getDescription() {
        return this.description;
    }

    public void setDescription(@NonNull @Size(max = 60) String description) {
        this.description = description;
        this.setSynchronized(false);
    }

    public String getFullDescription() {
        return this.fullDescription;
    }

    public void setFullDescription(@NonNull @Size(max = 250) String fullDescription) {
        this.fullDescription = fullDescription;
        this.setSynchronized(false);
    }

    public Float getPointingFactor() {
        return this.pointingFactor;
    }

    /**
     * A null factor is accepted. The field is a boxed Float, so readers must check for null before
     * unboxing.
     */
    public void setPointingFactor(Float pointingFactor) {
        this.pointingFactor = pointingFactor;
        this.setSynchronized(false);
    }

    public boolean getActive() {
        return this.active;
    }

    public void setActive(boolean active) {
        this.active = active;
        this.setSynchronized(false);
    }

    /**
     * This looks the row up by UUID on every call, with no caching. It takes a query each time and
     * reflects whatever is currently stored.
     */
    public Client getClient() {
        return Model.findByUuid(Client.class, this.clientId);
    }

    public Unit getUnit() {
        return Model.findByUuid(Unit.class, this.unitId);
    }

    public PointingUnit getPointingUnit() {
        return Model.findByUuid(PointingUnit.class, this.pointingUnitId);
    }

    /**
     * @param project           Projeto que será utilizado no filtro de consulta.
     * @param area              Nullable. Se for vinculado à área e tiver uma área, ela será
     *                          utilizada no filtro. Se a área for Nullable, a quantidade será retornada
     *                          somando todas as áreas da obra. Também permite obter a quantidade
     *                          relacionada somente à obra, ignorando a vinculação do serviço com a área.
     * @param production        Registro de Produção que NÃO será considerado no cálculo. Útil para
     *                          quando o usuário está editando um registro e não deve considerá-lo
     *                          nos cálculos. Se este parâmetro for NULL, todos os registros de
     *                          Produção do serviço serão considerados, sem exceções.
     * @return retorna uma matriz de 3 posições onde:<br/>
     * <ul>
     * <li>retornoStr[0]: Percentual de execução.</li>
     * <li>retornoStr[1]: Quantidade executada.</li>
     * <li>retornoStr[2]: Quantidade total prevista.</li>
     * </ul>
     * @description Obter o percentual executado em um serviço. Corresponde ao total de quantidade
     * executado no serviço, dividido pela quantidade prevista. A verificação considerará todos os
     * apontamentos na produção, excetuando-se o que está sendo informado na edição (se houver).
     * @description Caso não seja definida a área como Nullable, somente os serviços vinculados à área
     * serão considerados.
     * @description Caso o parâmetro $projeto possua a propriedade serviceAreaRelated = null, a área da
     * obra não será considerada independente do parâmetro.
     */
    public float[] getExecuted(Project project, Area area, DcrProduction production) {
        // Result layout is [percent executed, quantity executed, planned total]. It stays all
        // zeros if no data is found.
        float retornoStr[] = {0f, 0f, 0f};

        // With no project there is nothing to filter on, so the caller gets {0, 0, 0} instead of
        // an exception.
        if (null == project) {
            return retornoStr;
        }

        // The base filter does not test DELETED. It is used as-is to look up the planned quantity,
        // while the production query adds the DELETED test below.
        String baseSelection =  "     PROJECT_ID = " + project.getUuidForQuery() + "     and SERVICE_ID = " +  this.getUuidForQuery() + "    ";
        String baseSelectionNotDeleted = baseSelection + " and DELETED    = 0                                    ";

        // A variável $producao representa a produção sendo editada.
        // Exclui o registro que está sendo editado da função.
        if (null != production) {
            // This drops the record being edited from the executed sum, so its old quantity is not
            // counted twice alongside the value being typed.
            baseSelectionNotDeleted = baseSelectionNotDeleted + " and UUID      != " + production.getUuidForQuery() + " ";
        }

        List<DcrProduction> executedList;
        // A null isServiceAreaRelated is treated as false. The area filter applies only when the
        // project is area-related and an area was given. Otherwise the whole project is summed.
        if(project.isServiceAreaRelated() != null && project.isServiceAreaRelated() && area != null){

            //Selecione a massa do serviço, somente na área
            String clauseAreaId = " and AREA_ID = " + area.getUuidForQuery() + " ";
            // The planned quantity comes from the service/project/area row. The productions are
            // filtered by the same area.
            String querySpa     = baseSelection           + clauseAreaId;
            String qryProd      = baseSelectionNotDeleted + clauseAreaId;

            //1 - Obtenha a quantidade disponível executar do serviço, considerando qry
            ServiceProjectArea spa = Model.first(ServiceProjectArea.class, querySpa);
            // The production list uses the filter that excludes deleted rows and the edited
            // record. The planned-quantity lookup does not.
            executedList = Model.find(DcrProduction.class, qryProd);
            // If no service/area row exists, the planned total stays 0, which later forces the
            // percentage to 0.
            retornoStr[2] = spa != null ? spa.getTotalQuantity() : 0f;

        } else {
            //Selecione a massa do serviço, da obra como um todo.
            ServiceProject sp = Model.first(ServiceProject.class, baseSelection);
            // Project-wide case: the planned total comes from the service/project row, and all
            // productions in the project count regardless of area.
            executedList = Model.find(DcrProduction.class, baseSelectionNotDeleted);
            retornoStr[2] = sp != null ? sp.getTotalQuantity() : 0f;
        }

        //2 - Obtenha a quantidade executada disponível
        for(DcrProduction p : executedList){
            // Quantities are summed as floats. An empty list leaves the executed quantity at 0.
            retornoStr[1] = retornoStr[1] + p.getQuantity();
        }

        //3 - Percentual executado
        retornoStr[0] = retornoStr[2] != 0f ? (retornoStr[1]*100)/retornoStr[2] : 0;
        // Example: executed 50 of a planned 200 gives 25. If executed exceeds planned, the result
        // goes above 100. A planned total of 0 yields 0, not a division by zero.
        return retornoStr;
    }

    //Obtem todos os serviços do projeto, desconsiderando o usuário e área
    public static List<Service> findAll(Client client, Project project) {
        // Shortcut with no area and no verification filter. It lists every service linked to the
        // project for the client.
        return Service.findAll(client, project, false);
    }

    public static List<Service> findAll(Client client, Project project, Area area) {
        return Service.findAll(client, project, area, false);
    }

    public static List<Service> findAll(Client client, Project project, boolean verificationRelated) {
        // The cast picks the Area overload. Without it, a bare null would match both the Area and
        // the Company overloads.
        return Service.findAll(client, project, (Area) null, verificationRelated);
    }

    public static List<Service> findAll(Client client, Project project, Area area, boolean verificationRelated) {
        // A null serviceAreaRelated flag on the project counts as false, so the area is then
        // ignored even if one is passed.
        boolean serviceAreaRelated = project.isServiceAreaRelated() != null ? project.isServiceAreaRelated() : false;
        StringBuilder query = new StringBuilder();

        query.append(" select S.* from SERVICE as S                                                                       ");

        // The area join is used only when the project links services to areas. Otherwise the
        // project-level link decides which services appear.
        if(null != area && serviceAreaRelated) {
            query.append("        join SERVICE_PROJECT_AREA as SPA                                                             ");
            query.append("        on  SPA.CLIENT_ID  = S.CLIENT_ID                                                             ");
            query.append("        and SPA.PROJECT_ID = "+project.getUuidForQuery()+"                           ");
            query.append("        and SPA.AREA_ID    = "+area.getUuidForQuery()+"                              ");
            query.append("        and SPA.SERVICE_ID = S.UUID                                                                  ");
            query.append("        and SPA.DELETED    = 0                                                                       ");
        } else {
            query.append("        join SERVICE_PROJECT as SP                                                                   ");
            query.append("        on  SP.CLIENT_ID  = S.CLIENT_ID                                                              ");
            query.append("        and SP.PROJECT_ID = "+project.getUuidForQuery()+"                            ");
            query.append("        and SP.SERVICE_ID = S.UUID                                                                   ");
            query.append("        and SP.DELETED    = 0                                                                        ");
        }

        // This keeps only services that have a verification entry, either global (PROJECT_ID null)
        // or tied to this project.
        if(verificationRelated){
            query.append("       join VERIFICATION_SERVICE as VS                                                              ");
            query.append("       on   VS.SERVICE_ID =  S.UUID                                                                 ");
            query.append("       and (VS.PROJECT_ID is NULL or VS.PROJECT_ID = "+ project.getUuidForQuery() +") ");
            query.append("       and  VS.DELETED    =  0                                                                      ");
        }

        query.append(" where S.CLIENT_ID   = "+client.getUuidForQuery()+"                                ");
        query.append(" and   S.DELETED     = 0                                                                            ");
        // Grouping by service UUID collapses the duplicate rows the joins can produce, such as
        // several verification entries for one service.
        query.append(" group by S.UUID                                                                                    ");
        // The sort is by code, then description. The collation applies to the description term
        // only.
        query.append(" order by S.CODE, S.DESCRIPTION collate localized                                                   ");

        return Service.findWithQuery(Service.class, query.toString());
    }

    /**
     * Variant used for verification forms. It always requires a verification entry. Here the area
     * join depends on the verificationRelated flag instead of the project's area setting.
     */
    public static List<Service> findAllForSvf(Client client, Project project, Area area, boolean verificationRelated){
        StringBuilder query = new StringBuilder();

        query.append(" select S.* from SERVICE as S                                                                       ");

        // Joining by area needs both the flag and a non-null area. With either one missing, the
        // project-level link is used.
        if(verificationRelated && area != null) {
            query.append("        join SERVICE_PROJECT_AREA as SPA                                                             ");
            query.append("        on  SPA.CLIENT_ID  = S.CLIENT_ID                                                             ");
            query.append("        and SPA.PROJECT_ID = "+project.getUuidForQuery()+"                           ");
            query.append("        and SPA.AREA_ID    = "+area.getUuidForQuery()+"                              ");
            query.append("        and SPA.SERVICE_ID = S.UUID                                                                  ");
            query.append("        and SPA.DELETED    = 0                                                                       ");
        } else {
            query.append("        join SERVICE_PROJECT as SP                                                                   ");
            query.append("        on  SP.CLIENT_ID  = S.CLIENT_ID                                                              ");
            query.append("        and SP.PROJECT_ID = "+project.getUuidForQuery()+"                            ");
            query.append("        and SP.SERVICE_ID = S.UUID                                                                   ");
            query.append("        and SP.DELETED    = 0                                                                        ");
        }

        query.append("       join VERIFICATION_SERVICE as VS                                                              ");
        query.append("       on   VS.SERVICE_ID =  S.UUID                                                                 ");
        query.append("       and (VS.PROJECT_ID is NULL or VS.PROJECT_ID = "+ project.getUuidForQuery() +") ");
        query.append("       and  VS.DELETED    =  0                                                                      ");

        query.append(" where S.CLIENT_ID   = "+client.getUuidForQuery()+"                                ");
        query.append(" and   S.DELETED     = 0                                                                            ");
        query.append(" group by S.UUID                                                                                    ");
        query.append(" order by S.CODE, S.DESCRIPTION collate localized                                                   ");

        return Service.findWithQuery(Service.class, query.toString());
    }

    /**
     * @param company  Para que sejam filtrados os serviços disponíveis para a empresa, para a área e o relacionamento entre empresa, serviço e projeto. Útil para determinar se um determinado serviço pertence à empresa. Retornará somente se a empresa executar no projeto.
     * @return List<Service>
     */

    /**
     * @paran Area area Nullable. Para que sejam somente retornados os serviços executados na área.
     * Caso o parâmetro $projeto possua a propriedade permissaoServicoCOdigo = permissao_servico.AREA,
     * somente os serviços vinculados à área serão considerados.
     * A área será considerada como Nullable dependente da propriedade definida no projeto.
     */
    public static List<Service> findAll(Client client, Project project, Company company) {
        // Company-aware overloads. They end in the five-argument version, which falls back to the
        // company-agnostic query when the project has no usable permission setting.
        return Service.findAll(client, project, company, false);
    }

    public static List<Service> findAll(Client client, Project project, Company company, Area area) {
        return Service.findAll(client, project, company, area, false);
    }
    public static List<Service> findAll(Client client, Project project, Company company, boolean verificationRelated) {
        return Service.findAll(client, project, company, null, verificationRelated);
    }

    public static List<Service> findAll(Client client, Project project, Company company, Area area, boolean verificationRelated) {
        // The permission code chooses the strategy: COMPANY lists project services, filtering by
        // company only where contracted. COMPANY_RESTRICT lists only services linked to the company.
        // Any other code, a missing setting or a deleted setting falls through to the generic
        // listing.
        AdmPermissionService admPermissionService = project.getAdmPermissionService();
        boolean serviceAreaRelated = project.isServiceAreaRelated() != null ? project.isServiceAreaRelated() : false;

        if (null != admPermissionService && !admPermissionService.isDeleted()) {
            if (admPermissionService.getCode() == AdmPermissionService.COMPANY) {
                //Serviços executados pela empresa como um todo, independente de área da obra.
                List<Service> list = new ArrayList<>();

                StringBuilder query = new StringBuilder(" ");
                query.append(" select * from SERVICE_PROJECT as SP                                           ");

                // The area join here matches through the service/project row's UUID and skips
                // deleted area links.
                if(area != null && serviceAreaRelated){
                    query.append("       join SERVICE_PROJECT_AREA as SPA                                        ");
                    query.append("       on  SPA.SERVICE_PROJECT_ID = SP.UUID                                    ");
                    query.append("       and SPA.AREA_ID            = " + area.getUuidForQuery() + " ");
                    query.append("       and SPA.DELETED            = 0                                          ");
                }

                query.append(" where SP.CLIENT_ID  = "+client.getUuidForQuery()+"           ");
                query.append(" and   SP.PROJECT_ID = "+project.getUuidForQuery()+"           ");
                query.append(" and   SP.DELETED    = 0                                                       ");

                // These are service/project rows, not services. Each service is loaded afterwards,
                // one query per row.
                List<ServiceProject> sps = Model.findWithQuery(ServiceProject.class, query.toString());

                for (ServiceProject sp : sps) {
                    Service service = sp.getService();
                    /**
                     * Caso total contratado seja menor que 1, significa que a empresa realiza o
                     * serviço no projeto em questão.
                     * Execução é analisada no campo: TOTAL_QUANTITY
                     */
                    if (sp.getTotalContracted() >= 1) {
                        // If the contracted percentage is 1 or more, the service counts only when
                        // the company has a non-deleted service/project/company link. Below 1,
                        // every company sees it.
                        boolean spcExists = Model.exists(ServiceProjectCompany.class, "SERVICE_PROJECT_ID = ? and COMPANY_ID = ? and DELETED = 0" , new String[]{sp.getUuid(), company.getUuid()});
                        // contains() removes duplicates, which depends on how Service defines
                        // equality. This list is neither sorted nor filtered by
                        // verificationRelated.
                        if (spcExists && !list.contains(service)) {
                            list.add(service);
                        }
                    } else {
                        if (!list.contains(service)) {
                            list.add(service);
                        }
                    }
                }

                return list;
            } else if (admPermissionService.getCode() == AdmPermissionService.COMPANY_RESTRICT) {
                /**
                 * Listar somente os serviços executados pela empresa, dependente da propriedade
                 * serviceAreaRelated do projeto:
                 *      serviceAreaRelated = Lista os serviços por relação de serviço x obra x área x empresa
                 *      !serviceAreaRelated = Lista os serviços por relação de serviço x obra x empresa
                 */
                StringBuilder query = new StringBuilder();
                // Code 2: the company link is required. Area and verification joins narrow the
                // result further under the same conditions as the generic query.
                query.append(" select S.* from SERVICE as S                                                                       ");
                query.append("       join SERVICE_PROJECT_COMPANY as SPC                                                          ");
                query.append("       on  SPC.CLIENT_ID  = S.CLIENT_ID                                                             ");
                query.append("       and SPC.PROJECT_ID = "+project.getUuidForQuery()+"                           ");
                query.append("       and SPC.COMPANY_ID = "+company.getUuidForQuery()+"                           ");
                query.append("       and SPC.SERVICE_ID = S.UUID                                                                  ");
                query.append("       and SPC.DELETED    = 0                                                                       ");

                if(area != null && serviceAreaRelated) {
                    query.append("       join SERVICE_PROJECT_AREA as SPA                                                             ");
                    query.append("       on  SPA.CLIENT_ID  = S.CLIENT_ID                                                             ");
                    query.append("       and SPA.PROJECT_ID = " + project.getUuidForQuery() + "                           ");
                    query.append("       and SPA.AREA_ID    = " + area.getUuidForQuery() + "                              ");
                    query.append("       and SPA.SERVICE_ID = S.UUID                                                                  ");
                    query.append("       and SPA.DELETED    = 0                                                                       ");
                }

                if(verificationRelated){
                    query.append("       join VERIFICATION_SERVICE as VS                                                              ");
                    query.append("       on   VS.SERVICE_ID =  S.UUID                                                                 ");
                    query.append("       and (VS.PROJECT_ID is NULL or VS.PROJECT_ID = "+ project.getUuidForQuery() +") ");
                    query.append("       and  VS.DELETED    =  0                                                                      ");
                }

                query.append(" where S.CLIENT_ID = " + client.getUuidForQuery() +"                                  ");
                query.append(" and   S.DELETED   = 0                                                                              ");
                query.append(" group by S.UUID                                                                                    ");
                query.append(" order by S.CODE, S.DESCRIPTION collate localized                                                   ");

                return Service.findWithQuery(Service.class, query.toString());
            }
        }

        // Reached for missing, deleted or unrecognised permission codes. The company is not used
        // in this path.
        return Service.findAll(client, project, area, verificationRelated);
    }

    /**
     * Verification-form listing for a company. The area is applied when the project is
     * area-related or when its verification permission is set to AREA.
     */
    public static List<Service> findAllForSvf(Client client, Project project, Company company, Area area){
        AdmPermissionService admPermissionService = project.getAdmPermissionService();
        AdmPermissionVerificationService admPermissionVerificationService = project.getAdmPermissionVerificationService();

        boolean serviceAreaRelated = project.isServiceAreaRelated() != null ? project.isServiceAreaRelated() : false;
        boolean verificationRelated = false;

        // Here verificationRelated means "filter by area", not "require a verification entry".
        // Verification entries are always required on every path below.
        if((area != null && serviceAreaRelated)
                || (null != admPermissionVerificationService && admPermissionVerificationService.getCode() == Project.PermissionVerificationService.AREA.getCode())) {
            verificationRelated = true;
        }

        if (null != admPermissionService && !admPermissionService.isDeleted()) {
            if (admPermissionService.getCode() == AdmPermissionService.COMPANY) {
                //Serviços executados pela empresa como um todo, independente de área da obra.
                List<Service> list = new ArrayList<>();

                StringBuilder query = new StringBuilder(" ");
                query.append(" select * from SERVICE_PROJECT as SP                                           ");

                // The flag can be true with a null area, through the permission rule. The area
                // check is repeated so the join never runs with a null area.
                if(verificationRelated && area != null){
                    query.append("       join SERVICE_PROJECT_AREA as SPA                                        ");
                    query.append("       on  SPA.SERVICE_PROJECT_ID = SP.UUID                                    ");
                    query.append("       and SPA.AREA_ID            = " + area.getUuidForQuery() + " ");
                    query.append("       and SPA.DELETED            = 0                                          ");
                }

                query.append("       join VERIFICATION_SERVICE as VS                                                              ");
                query.append("       on   VS.SERVICE_ID =  SP.SERVICE_ID                                                          ");
                query.append("       and (VS.PROJECT_ID is NULL or VS.PROJECT_ID = "+ project.getUuidForQuery() +") ");
                query.append("       and  VS.DELETED    =  0                                                                      ");
                query.append(" where SP.CLIENT_ID  = "+client.getUuidForQuery()+"           ");
                query.append(" and   SP.PROJECT_ID = "+project.getUuidForQuery()+"           ");
                query.append(" and   SP.DELETED    = 0                                                       ");
                // Grouping by service keeps one service/project row per service, despite several
                // verification matches.
                query.append(" group by SP.SERVICE_ID                                                        ");

                List<ServiceProject> sps = Model.findWithQuery(ServiceProject.class, query.toString());

                for (ServiceProject sp : sps) {
                    Service service = sp.getService();
                    /**
                     * Caso total contratado seja menor que 1, significa que a empresa realiza o
                     * serviço no projeto em questão.
                     * Execução é analisada no campo: TOTAL_QUANTITY
                     */
                    if (sp.getTotalContracted() >= 1) {
                        // Same contracted-percentage rule as the non-verification listing: at 1 or
                        // more, a company link is required. Below that, the service is included
                        // for any company.
                        boolean spcExists = Model.exists(ServiceProjectCompany.class, "SERVICE_PROJECT_ID = ? and COMPANY_ID = ? and DELETED = 0" , new String[]{sp.getUuid(), company.getUuid()});
                        if (spcExists && !list.contains(service)) {
                            list.add(service);
                        }
                    } else {
                        if (!list.contains(service)) {
                            list.add(service);
                        }
                    }
                }

                return list;
            } else if (admPermissionService.getCode() == AdmPermissionService.COMPANY_RESTRICT) {
                /**
                 * Listar somente os serviços executados pela empresa, dependente da propriedade
                 * serviceAreaRelated do projeto:
                 *      serviceAreaRelated = Lista os serviços por relação de serviço x obra x área x empresa
                 *      !serviceAreaRelated = Lista os serviços por relação de serviço x obra x empresa
                 */
                StringBuilder query = new StringBuilder();
                query.append(" select S.* from SERVICE as S                                                                       ");
                query.append("       join SERVICE_PROJECT_COMPANY as SPC                                                          ");
                query.append("       on  SPC.CLIENT_ID  = S.CLIENT_ID                                                             ");
                query.append("       and SPC.PROJECT_ID = "+project.getUuidForQuery()+"                           ");
                query.append("       and SPC.COMPANY_ID = "+company.getUuidForQuery()+"                           ");
                query.append("       and SPC.SERVICE_ID = S.UUID                                                                  ");
                query.append("       and SPC.DELETED    = 0                                                                       ");

                if(verificationRelated && area != null) {
                    query.append("       join SERVICE_PROJECT_AREA as SPA                                                             ");
                    query.append("       on  SPA.CLIENT_ID  = S.CLIENT_ID                                                             ");
                    query.append("       and SPA.PROJECT_ID = " + project.getUuidForQuery() + "                           ");
                    query.append("       and SPA.AREA_ID    = " + area.getUuidForQuery() + "                              ");
                    query.append("       and SPA.SERVICE_ID = S.UUID                                                                  ");
                    query.append("       and SPA.DELETED    = 0                                                                       ");
                }

                query.append("       join VERIFICATION_SERVICE as VS                                                              ");
                query.append("       on   VS.SERVICE_ID =  S.UUID                                                                 ");
                query.append("       and (VS.PROJECT_ID is NULL or VS.PROJECT_ID = "+ project.getUuidForQuery() +") ");
                query.append("       and  VS.DELETED    =  0                                                                      ");

                query.append(" where S.CLIENT_ID = " + client.getUuidForQuery() +"                                  ");
                query.append(" and   S.DELETED   = 0                                                                              ");
                query.append(" group by S.UUID                                                                                    ");
                query.append(" order by S.CODE, S.DESCRIPTION collate localized                                                   ");

                return Service.findWithQuery(Service.class, query.toString());
            }
        }

        // Fallback passes the derived area flag. Because that query always joins verification
        // entries, the company is ignored but the verification requirement holds.
        return Service.findAllForSvf(client, project, area, verificationRelated ) ;
    }
}
