package us.elrotro.conferenceapp2.module.news;

/**
 * Posted (sticky) when a news row's share button is tapped.
 */
public class ShareNewsEvent {

    private final NewsModel news;

    public ShareNewsEvent(NewsModel news) {
        this.news = news;
    }

    public NewsModel getNews() {
        return news;
    }
}
