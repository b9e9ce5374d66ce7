/*
 * Carries two counts fixed at construction, itemsCounter out of allItemsCount, which readers can
 * turn into a fraction.
 */
package us.elrotro.conferenceapp2.configuration;

/**
 * Posted by JSONParser for each configuration item it stores.
 */
public class UpdateConfigurationProgressEvent {

    private final int allItemsCount;
    private final int itemsCounter;

    public UpdateConfigurationProgressEvent(int allItemsCount, int itemsCounter) {
        this.allItemsCount = allItemsCount;
        this.itemsCounter = itemsCounter;
    }

    public int getAllItemsCount() {
        return allItemsCount;
    }

    public int getItemsCounter() {
        return itemsCounter;
    }
}
