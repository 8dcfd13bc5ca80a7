// Stand-in for the SCM common library's shelf-life calculation direction; no registry serves it.
package kd.scm.common.enums;

public enum CalDirectionEnum {
    /** Both ways: due date from production date and back. */
    CALBOTH("0"),
    /** Forward only: derive the due date. */
    CALENDDATE("1"),
    /** Backward only: derive the production date. */
    CALSTARTDATE("2"),
    /** Neither way. */
    CALNONE("3");

    private final String value;

    CalDirectionEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
