/*
 * Base for repositories that report availability and read one stored domain value.
 */
package app.domain;

public abstract class DomainRepo {
    public final String domain;

    public DomainRepo(String domain) {
        this.domain = domain;
    }

    public abstract String readValue();

    public abstract boolean isAvailable();
}
