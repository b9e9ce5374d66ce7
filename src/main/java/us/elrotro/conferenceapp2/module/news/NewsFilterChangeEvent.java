package us.elrotro.conferenceapp2.module.news;

/**
 * Posted (sticky) when a news filter checkbox changes.
 */
public class NewsFilterChangeEvent {

    private final NewsFilterItem item;

    public NewsFilterChangeEvent(NewsFilterItem item) {
        this.item = item;
    }

    public NewsFilterItem getItem() {
        return item;
    }
}
