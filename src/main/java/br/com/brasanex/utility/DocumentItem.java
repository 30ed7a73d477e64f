package br.com.brasanex.utility;

/**
 * One row of the documents list: the document's name and the URL of its photo.
 */
public class DocumentItem {
    public String name;
    public String url;

    public DocumentItem(String name, String url) {
        this.name = name;
        this.url = url;
    }
}
