/*
 * A read-only record of one help entry, with its id, title and content kept as strings.
 */
package com.example.dragon.bean;

/**
 * One help question with its answer.
 */
public class ProblemBean {
    private String help_id, title, content;

    public ProblemBean(String help_id, String title, String content) {
        this.help_id = help_id;
        this.title = title;
        this.content = content;
    }

    public String getHelp_id() {
        return help_id;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}
