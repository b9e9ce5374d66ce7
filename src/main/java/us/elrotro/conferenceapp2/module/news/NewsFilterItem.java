package us.elrotro.conferenceapp2.module.news;

/**
 * One checkbox of the news filter: the source type it filters, its label and its state.
 */
public class NewsFilterItem {

    private final String name;
    private final String label;
    private boolean checked;

    public NewsFilterItem(String name, String label, boolean checked) {
        this.name = name;
        this.label = label;
        this.checked = checked;
    }

    public String getName() {
        return name;
    }

    public String getLabel() {
        return label;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
