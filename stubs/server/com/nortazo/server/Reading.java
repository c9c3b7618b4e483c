/*
 * Stand-in back end, reading: the texts of articles, article lists (paged by offset, 50 a page, or
 * whole), current affairs before a date, FAQs of an exam, explanatory PDFs, the exam's description
 * and the explanations of school tests (see Server). Articles are the synced "readings" and the
 * server-only "articles" of the store.
 */
package com.nortazo.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

class Reading {

    private static final int PAGE = 50;

    static void register(Server server) {
        server.on("fetchData", form -> {
            JsonObject answer = new JsonObject();
            for (JsonObject article : articles(server)) {
                if (article.get("hash").getAsString().equals(form.get("postHash"))) {
                    answer.addProperty("flag", "1");
                    answer.add("content", article.get("content"));
                    if (article.has("image")) {
                        answer.add("image", article.get("image"));
                    }
                    return answer;
                }
            }
            answer.addProperty("flag", "0");
            return answer;
        });
        server.on("getListData", form -> {
            List<JsonObject> list = list(server, form);
            int offset = Integer.parseInt(form.get("offset"));
            return page(list.subList(Math.min(offset, list.size()), Math.min(offset + PAGE, list.size())));
        });
        server.on("getAllListData", form -> page(list(server, form)));
        server.on("getCurrentAffairs", form -> {
            // all added before the date the app sends (its oldest shown), oldest first: the app
            // appends them from the last one, newest first
            JsonArray affairs = new JsonArray();
            List<JsonObject> newestFirst = newestFirst(articles(server));
            for (int i = newestFirst.size() - 1; i >= 0; i--) {
                JsonObject article = newestFirst.get(i);
                if (article.get("category").getAsString().equals(form.get("category"))
                        && article.get("addDate").getAsString().compareTo(form.get("lastAddDate")) < 0) {
                    JsonObject affair = new JsonObject();
                    affair.add("mob_post_hash", article.get("hash"));
                    affair.add("title", article.get("title"));
                    affair.add("content", article.get("content"));
                    affair.add("add_date", article.get("addDate"));
                    affair.add("category", article.get("category"));
                    affair.add("subcategory", article.get("subcategory"));
                    affair.add("type", article.get("type"));
                    affair.add("seq_no", article.get("sequenceNo"));
                    affair.add("status", article.get("status"));
                    affair.add("is_notify", article.get("isNotify"));
                    affair.add("url", article.get("url"));
                    affairs.add(affair);
                }
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("flag", affairs.size() > 0 ? 1 : 0);
            answer.add("current_affairs", affairs);
            return answer;
        });
        server.on("getFaqs", form -> {
            // the FAQs of an exam: its id is the category the app sends
            JsonArray faqs = new JsonArray();
            for (JsonObject article : articles(server)) {
                if (article.get("type").getAsString().equals("faq")
                        && article.get("subcategory").getAsString().equals(form.get("category"))) {
                    faqs.add(listed(article));
                }
            }
            return faqs;
        });
        server.on("getExplanatoryData", form -> server.list("explanatories"));
        server.on("getAppExamInfo", form -> {
            JsonObject answer = new JsonObject();
            String about = server.data.has("aboutExam") ? server.data.get("aboutExam").getAsString() : "";
            answer.addProperty("flag", about.isEmpty() ? 0 : 1);
            answer.addProperty("about_exam", about);
            return answer;
        });
        server.on("getExpAnswers", form -> {
            JsonObject answer = new JsonObject();
            answer.addProperty("flag", 0);
            for (JsonElement e : server.list("testExplanations")) {
                JsonObject explanation = e.getAsJsonObject();
                if (explanation.get("schoolCode").getAsString().equalsIgnoreCase(form.get("schoolCode"))
                        && explanation.get("testCode").getAsString().equalsIgnoreCase(form.get("testCode"))) {
                    answer.addProperty("flag", 1);
                    answer.add("test_explanation", explanation.get("explanation"));
                }
            }
            return answer;
        });
    }

    private static List<JsonObject> articles(Server server) {
        List<JsonObject> articles = new ArrayList<>();
        for (String key : new String[]{"readings", "articles"}) {
            for (JsonElement e : server.list(key)) {
                articles.add(e.getAsJsonObject());
            }
        }
        return articles;
    }

    private static List<JsonObject> newestFirst(List<JsonObject> articles) {
        articles.sort(Comparator.comparing((JsonObject a) -> a.get("addDate").getAsString()).reversed());
        return articles;
    }

    /** The articles of the form's category, and of its subcategory and type when it names them, newest first. */
    private static List<JsonObject> list(Server server, Map<String, String> form) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject article : newestFirst(articles(server))) {
            if (article.get("category").getAsString().equals(form.get("category"))
                    && (form.get("subcategory").isEmpty() || article.get("subcategory").getAsString().equals(form.get("subcategory")))
                    && (form.get("type").isEmpty() || article.get("type").getAsString().equals(form.get("type")))) {
                list.add(article);
            }
        }
        return list;
    }

    private static JsonObject page(List<JsonObject> articles) {
        JsonArray list = new JsonArray();
        for (JsonObject article : articles) {
            list.add(listed(article));
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("flag", list.size() > 0 ? "1" : "0");
        answer.add("appReadingList", list);
        return answer;
    }

    /** An article as a list shows it: without its text. */
    private static JsonObject listed(JsonObject article) {
        JsonObject item = article.deepCopy();
        item.remove("content");
        return item;
    }
}
