/*
 * Serves courses and lessons from the shared store and hooks them into OrderRoutes. addTo
 * registers a goods finder under settlementType "3" and a paid action for the LESSON kind. An
 * order made by addOrder is therefore priced in beans, and once it is paid, markPaid calls
 * makeBought. makeBought appends a boughtCurricula entry and adds one to the course's learnNum.
 * detail clones the course, chapters and lessons before adding link, isBought and progress, so the
 * store is not changed. setProgress keeps one curriculaProgress entry per user and course; learned
 * turns it into a fraction, for example (1 + 30/60) / 4 = 0.375 for the second of four lessons
 * stopped at 30 of 60 seconds.
 */
package standin.backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The backend stand-in's lesson routes: the course classes and lists, a course's detail with its
 * lessons (the trial ones marked) and whether this user bought it, lesson
 * orders paid with beans through OrderRoutes, the courses a user bought, and the progress kept per
 * user and course.
 *
 * <p>Store (seed.json): "curriculaClasses" [{id, name}]; "curricula" [{id, class, name, cover,
 * lessonNum, learnNum, originalPrice, nowPrice (cents of beans), lecturers, type ("0" audio, "1"
 * video), slogan, linkman (the counsellor's id, "0" none), infoPic, courses [{courseId, courseName,
 * lecturerName, lessons [{id, sort, name, mins (seconds), size (KB), trial "1"|"0"}]}]}];
 * "curriculaBanners" the course tab's banners; "boughtCurricula" [{userID, curriculaId,
 * createTime}]; "curriculaProgress" [{userID, curriculaId, lessonId, stopAt (seconds)}].
 *
 * <p>For other issues: {@link #makeBought} makes a course bought for a user (a paid lesson order
 * does it here; a redeem code may too).
 */
public class LessonRoutes {

    /** Where the lessons' media are, as the real backend's CDN would give them. */
    static final String MEDIA = "http://media.example/curricula/";

    static void addTo(BackendServer server) {
        OrderRoutes.GOODS.put("3", (store, seller, id) -> goods(store, id));
        OrderRoutes.PAID_ACTIONS.put(OrderRoutes.LESSON,
                (store, order, user) -> makeBought(store, user.getString("userID"), order.getString("goodsId")));

        server.route("/outer/conf/curriculaClass", r -> server.store().get("curriculaClasses"));
        server.route("/outer/curricula/curriculaList", r -> curriculaList(server.store(), r));
        server.route("/outer/curricula/detail", r -> detail(server.store(), r));
        server.route("/owner/curricula/setCourseProgress", r -> setProgress(server.store(), r));
        server.route("/owner/curricula/myCurriculaList", r -> myCurricula(server.store(), r));
        server.route("/owner/order/addKCOrder", r -> addOrder(server.store(), r));
        server.route("/outer/conf/shareCourse", r -> share(server.store(), r.param("courseID", "")));
    }

    /**
     * Makes the course bought for the user: every lesson of it plays for them, and it is listed in
     * their courses. Answers false when the course is unknown or the user has it already.
     */
    public static synchronized boolean makeBought(JSONObject store, String userID, String curriculaId) {
        JSONObject course = OrderRoutes.find(store.getJSONArray("curricula"), "id", curriculaId);
        if (course == null || isBought(store, userID, curriculaId)) {
            return false;
        }
        JSONObject bought = new JSONObject();
        bought.put("userID", userID);
        bought.put("curriculaId", curriculaId);
        bought.put("createTime", OrderRoutes.time(System.currentTimeMillis()));
        store.getJSONArray("boughtCurricula").add(bought);
        course.put("learnNum", String.valueOf(OrderRoutes.cents(course.getString("learnNum")) + 1));
        return true;
    }

    static boolean isBought(JSONObject store, String userID, String curriculaId) {
        JSONArray bought = store.getJSONArray("boughtCurricula");
        for (int i = 0; i < bought.size(); i++) {
            if (userID.equals(bought.getJSONObject(i).getString("userID"))
                    && curriculaId.equals(bought.getJSONObject(i).getString("curriculaId"))) {
                return true;
            }
        }
        return false;
    }

    /** A course as goods sold for beans: its current price is its nowPrice. */
    private static JSONObject goods(JSONObject store, String curriculaId) {
        JSONObject course = OrderRoutes.find(store.getJSONArray("curricula"), "id", curriculaId);
        if (course == null) {
            return null;
        }
        JSONObject goods = summary(course);
        goods.put("gPrice", course.getString("nowPrice"));
        return goods;
    }

    /** A course as the lists show it, without its lessons. */
    private static JSONObject summary(JSONObject course) {
        JSONObject summary = (JSONObject) course.clone();
        summary.remove("courses");
        return summary;
    }

    /** A class's courses, a page at a time; the course tab's banners come with the first page. */
    private static Object curriculaList(JSONObject store, BackendServer.Request r) {
        JSONArray all = store.getJSONArray("curricula");
        String classId = r.param("class", "");
        List<Object> inClass = new ArrayList<>();
        for (int i = 0; i < all.size(); i++) {
            if (classId.isEmpty() || classId.equals(all.getJSONObject(i).getString("class"))) {
                inClass.add(summary(all.getJSONObject(i)));
            }
        }
        JSONObject result = new JSONObject();
        result.put("curriculaList", BackendServer.page(inClass, r).items);
        result.put("bannerList", "1".equals(r.param("page", "1")) ? store.get("curriculaBanners") : new JSONArray());
        return result;
    }

    /** The course with its lessons for the asking user: bought or not, and where they stopped. */
    private static Object detail(JSONObject store, BackendServer.Request r) {
        JSONObject course = OrderRoutes.find(store.getJSONArray("curricula"), "id", r.param("curriculaId", ""));
        if (course == null) {
            return new BackendServer.Envelope(404, null);
        }
        String userID = r.user == null ? "" : r.user.getString("userID");
        boolean bought = isBought(store, userID, course.getString("id"));
        JSONObject detail = (JSONObject) course.clone();
        JSONArray courses = new JSONArray();
        for (int i = 0; i < course.getJSONArray("courses").size(); i++) {
            JSONObject chapter = (JSONObject) course.getJSONArray("courses").getJSONObject(i).clone();
            JSONArray lessons = new JSONArray();
            for (int j = 0; j < chapter.getJSONArray("lessons").size(); j++) {
                JSONObject lesson = (JSONObject) chapter.getJSONArray("lessons").getJSONObject(j).clone();
                lesson.put("link", link(lesson));
                lessons.add(lesson);
            }
            chapter.put("lessons", lessons);
            courses.add(chapter);
        }
        detail.put("courses", courses);
        detail.put("isBought", bought ? "1" : "0");
        JSONObject progress = progress(store, userID, course.getString("id"));
        detail.put("progress", progress == null ? "" : progress.getString("lessonId"));
        detail.put("stopAt", progress == null ? "0" : progress.getString("stopAt"));
        return detail;
    }

    /** A lesson's media; with no media to decode, its length goes with it as a media fragment (#t=start,end). */
    private static String link(JSONObject lesson) {
        return MEDIA + lesson.getString("id") + ".mp4#t=0," + lesson.getString("mins");
    }

    private static JSONObject progress(JSONObject store, String userID, String curriculaId) {
        JSONArray all = store.getJSONArray("curriculaProgress");
        for (int i = 0; i < all.size(); i++) {
            if (userID.equals(all.getJSONObject(i).getString("userID"))
                    && curriculaId.equals(all.getJSONObject(i).getString("curriculaId"))) {
                return all.getJSONObject(i);
            }
        }
        return null;
    }

    /** Keeps the lesson the user is at in the course and the second they stopped at. */
    private static synchronized Object setProgress(JSONObject store, BackendServer.Request r) {
        String curriculaId = r.param("curriculaId", "");
        if (r.user == null || OrderRoutes.find(store.getJSONArray("curricula"), "id", curriculaId) == null) {
            return new BackendServer.Envelope(400, null);
        }
        JSONObject progress = progress(store, r.user.getString("userID"), curriculaId);
        if (progress == null) {
            progress = new JSONObject();
            progress.put("userID", r.user.getString("userID"));
            progress.put("curriculaId", curriculaId);
            store.getJSONArray("curriculaProgress").add(progress);
        }
        progress.put("lessonId", r.param("lessonId", ""));
        progress.put("stopAt", r.param("stopAt", "0"));
        return null;
    }

    /** The share card of a course: its title, slogan, cover and page. */
    private static Object share(JSONObject store, String curriculaId) {
        JSONObject course = OrderRoutes.find(store.getJSONArray("curricula"), "id", curriculaId);
        if (course == null) {
            return new BackendServer.Envelope(404, null);
        }
        JSONObject card = new JSONObject();
        card.put("title", course.getString("name"));
        card.put("introduction", course.getString("slogan"));
        card.put("img", course.getString("cover"));
        card.put("url", "http://h5.example/curricula/" + curriculaId);
        return card;
    }

    /** A lesson order for the course, priced at its nowPrice in beans. */
    private static Object addOrder(JSONObject store, BackendServer.Request r) {
        JSONObject course = OrderRoutes.find(store.getJSONArray("curricula"), "id", r.param("cID", ""));
        if (course == null) {
            return new BackendServer.Envelope(404, null);
        }
        JSONObject fields = new JSONObject();
        fields.put("goodsId", course.getString("id"));
        fields.put("goodsName", course.getString("name"));
        fields.put("pic", course.getString("cover"));
        fields.put("goodsType", new JSONArray().fluentAdd(course.getString("lecturers")));
        fields.put("goodsTime", new JSONArray().fluentAdd(course.getString("lessonNum")));
        fields.put("payable", course.getString("nowPrice"));
        fields.put("payment", course.getString("nowPrice"));
        return OrderRoutes.addOrder(store, r.user, OrderRoutes.LESSON, fields);
    }

    /** The user's bought courses, the last bought first, each with how far they got (a fraction). */
    private static Object myCurricula(JSONObject store, BackendServer.Request r) {
        String userID = r.user.getString("userID");
        JSONArray bought = store.getJSONArray("boughtCurricula");
        List<Object> mine = new ArrayList<>();
        for (int i = bought.size() - 1; i >= 0; i--) {
            if (userID.equals(bought.getJSONObject(i).getString("userID"))) {
                JSONObject course = OrderRoutes.find(store.getJSONArray("curricula"), "id",
                        bought.getJSONObject(i).getString("curriculaId"));
                JSONObject item = summary(course);
                item.put("progress", String.valueOf(learned(course, progress(store, userID, course.getString("id")))));
                mine.add(item);
            }
        }
        return BackendServer.page(mine, r);
    }

    /** The lessons before the one the user is at, and the part of it played, over all lessons. */
    private static double learned(JSONObject course, JSONObject progress) {
        List<JSONObject> lessons = new ArrayList<>();
        for (int i = 0; i < course.getJSONArray("courses").size(); i++) {
            lessons.addAll(course.getJSONArray("courses").getJSONObject(i).getJSONArray("lessons").toJavaList(JSONObject.class));
        }
        for (int i = 0; progress != null && i < lessons.size(); i++) {
            if (lessons.get(i).getString("id").equals(progress.getString("lessonId"))) {
                double played = Math.min(1, progress.getDoubleValue("stopAt") / Math.max(1, lessons.get(i).getDoubleValue("mins")));
                return (i + played) / lessons.size();
            }
        }
        return 0;
    }
}
