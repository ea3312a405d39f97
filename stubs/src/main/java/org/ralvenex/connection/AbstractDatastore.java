// Stand-in for the host analysis framework (not available from any registry): written from the project's callers.
package org.ralvenex.connection;

/** Name and description shared by the datastores here. */
abstract class AbstractDatastore implements UpdateableDatastore {

    private static final long serialVersionUID = 1L;

    private final String name;
    private String description;

    AbstractDatastore(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public PerformanceCharacteristics getPerformanceCharacteristics() {
        return new PerformanceCharacteristicsImpl(true, true);
    }
}
