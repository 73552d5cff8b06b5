package br.com.selrelor.controller.util;

/**
 * Functionality codes that grant the user actions, as the server sends them in a functionality's
 * code. UserFunctionality.exists tells whether the user has one for the client.
 */
public abstract class Permission {

    /**
     * Actions on a DCR.
     */
    public enum Dcr {
        REOPEN_PENDING(1),
        REOPEN_APPROVED(2),
        FINISH(3),
        APPROVE(4),
        DELETE(5);

        private final int code;

        Dcr(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    /**
     * Modules shown in the navigation menu.
     */
    public enum Module {
        DASHBOARD(6);

        private final int code;

        Module(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

}
