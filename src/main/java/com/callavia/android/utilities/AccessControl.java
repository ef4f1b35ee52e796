/*
 * Decides whether the user may open an article, a feed card or an e-edition page, using rules and
 * meters loaded from a JSON configuration. createRules must run first: it fills the static rule
 * and meter lists, with rules sorted by priority, and resets meter counts whose period has run
 * out. verifyArticle and verifyEdition walk the rules in that order, and the first rule whose
 * criteria all pass decides the Result. Within that rule, its methods (free, meter, user,
 * subscription) grant or deny access. Meter counts and free-asset ids persist through Prefs.
 * setUserAccess supplies the access ids that subscription methods and isSubscriber check.
 */
package com.callavia.android.utilities;

import android.util.Log;
import android.util.Pair;

import com.callavia.android.db.Prefs;
import com.callavia.android.models.Article;
import com.callavia.android.models.Card;
import com.callavia.android.models.Tags;
import com.callavia.android.models.eedition.PageModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class AccessControl {

    /**
     * Exact membership test against the ids last loaded by setUserAccess; it is false for every id
     * after resetUserAccess or before any load.
     */
    public static boolean hasAuthorization(String id) {
        return sUserAccess.contains(id);
    }

    /**
     * Returns the Result of the first rule, in descending priority, that applies to the article.
     * Access is granted when no rule applies.
     */
    public static Result verifyArticle(Article article) {
        if (sRules.isEmpty()) // There's no rules loaded, by default return ok.
            return new Result(true);

        // Ids that verifyMeter granted earlier are recorded with Prefs.addFreeAsset, and this
        // check returns them before any rule runs, so a metered article is not charged again.
        if (Prefs.isFreeAsset(article.id))
            return new Result(true);

        // verifyRule returns null for a rule whose criteria do not all hold, so the loop stops at
        // the first rule that applies, whether it grants or denies.
        for (Rule rule : sRules) {
            Result res = verifyRule(article, rule);
            if (res != null) {
                return res;
            }
        }

        return new Result(true);
    }

    /**
     * Same first-match scheme as verifyArticle, but only over the rules getEditionRules selects.
     * date is the edition day in yyyy-MM-dd form, and editionOpen lets rules aimed at the
     * "edition" asset type count as URL-only so their meters are charged.
     */
    public static Result verifyEdition(String date, PageModel page, boolean editionOpen) {
        List<Rule> rules = getEditionRules();

        if (rules.isEmpty()) // There's no rules loaded, by default return ok.
            return new Result(true);

        for (Rule rule : rules) {
            Result res = verifyEditionRule(rule, date, page, editionOpen);
            if (res != null) {
                return res;
            }
        }

        return new Result(true);
    }

    /**
     * Adapts a feed card into an Article so cards go through the same rule path. Because of that,
     * a metered card consumes a view and is recorded as a free asset just as an article would be.
     */
    public static Result verifyCard(Card card) {
        Article article = new Article();
        article.id = card.uuid;
        article.title = card.title;
        article.url = card.url;
        article.type = card.asset_type;

        // pubDate is expected in RFC 822 style, for example "Tue, 05 Mar 2024 10:00:00 +0000". If
        // parsing throws, date keeps the current time set above.
        SimpleDateFormat sdf = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US);
        Date date = new Date();
        try {
            date = sdf.parse(card.pubDate);
            if (date == null) {
                date = new Date();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Written in the pattern that the starttime case of verifyCriteria parses back, so the two
        // formats must stay in step.
        article.start_time = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault()).format(date);

        article.flags = new ArrayList<>();
        // Only one flag is kept, lowercased, so assetflag criteria match a card only when their
        // values are lowercase too.
        if (card.flags != null && !card.flags.isEmpty()) {
            article.flags.add(card.flags.toLowerCase());
        }

        if (card.keywords != null && !card.keywords.isEmpty()) {
            article.tags = new Tags();
            article.tags.keyword = new ArrayList<>();
            // Splits on comma plus space: "sports, local" gives two keywords, but "sports,local"
            // stays one keyword because the split string is not found.
            if (card.keywords.contains(",")) {
                String[] tokens = card.keywords.split(", ");
                article.tags.keyword.addAll(Arrays.asList(tokens));
            } else {
                article.tags.keyword.add(card.keywords);
            }
        }

        return verifyArticle(article);
    }

    // Returns null when the rule does not apply to the article
    private static Result verifyRule(Article article, Rule rule) {
        // Every enabled criterion must pass after negation or the rule does not apply (null). A
        // rule whose criteria were all disabled has an empty list and therefore applies to every
        // article.
        Result res = new Result(false);
        for (Criteria criteria : rule.getCriteria()) {
            Result criteriaRes = verifyCriteria(article, criteria);
            // The negate flag inverts only the access bit; any meter message the criterion
            // returned is kept.
            if (criteria.negate) criteriaRes.access = !criteriaRes.access;
            if (!criteriaRes.getAccess()) return null;
            // Keeps the message of the last criterion that produced one, such as a metercheck
            // message at a show_at count.
            if (!criteriaRes.message.first.isEmpty()) res.setMessage(criteriaRes.message);
        }

        // Methods are tried in order until one grants access; once res.access is true the
        // remaining methods are skipped. A meter is therefore charged only if no earlier method
        // granted.
        for (Method method : rule.getMethods()) {
            if (!res.access) {
                switch (method.getType()) {
                    case "free":
                        res = new Result(true);
                        break;
                    // This is the charging path: verifyMeter records a view, and on success
                    // records the article id as free. Every meter with a matching id is evaluated,
                    // and the last one decides.
                    case "meter":
                        String id = method.getId();
                        for (Meter meter : sMeters) {
                            if (meter.getId().equals(id)) {
                                res = verifyMeter(meter, article.id, false);
                            }
                        }
                        break;
                    case "user":
                        res = new Result(Prefs.isLoggedIn());
                        break;
                    case "subscription":
                        res = new Result(Prefs.isSubscribed() || hasAuthorization(method.getId()));
                        break;
                }
            }
        }

        // On denial the rule's offer text and title replace any criterion message, giving the pair
        // (message, title) the caller shows.
        if (!res.getAccess()) {
            res.setMessage(new Pair<>(rule.description == null ? "" : rule.description
                    , rule.title == null ? "" : rule.title));
        }

        return res;
    }

    /**
     * Mirrors verifyRule for an edition page. The difference is that meters count only when the
     * rule targets URLs or pages, as decided by urlOnly below. url actually carries the edition
     * date and advanced is the editionOpen flag.
     */
    private static Result verifyEditionRule(Rule rule, String url, PageModel pg, boolean advanced) {
        // Meters only count for rules targeting URLs or edition pages
        boolean urlOnly = false;

        // A rule with a single url or urlpattern criterion is treated as page-targeted.
        if (rule.getCriteria().size() == 1) {
            Criteria cr = rule.getCriteria().get(0);
            if (cr.type.equals("url") || cr.type.equals("urlpattern")) {
                urlOnly = true;
            }
        }

        for (Criteria cr : rule.getCriteria()) {
            if (cr.type.equals("assettype")) {
                try {
                    JSONArray array = cr.getData().getJSONArray("assettype");
                    for (int i = 0; i < array.length(); ++i) {
                        // && binds tighter than ||, so "page" always sets urlOnly, while "edition"
                        // sets it only when the edition is open.
                        if (array.getString(i).equals("edition") && advanced
                                || array.getString(i).equals("page") ) {
                            urlOnly = true;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        Result res = new Result(false);
        for (Criteria criteria : rule.getCriteria()) {
            Result criteriaRes = verifyEditionCriteria(criteria, url, urlOnly, pg);

            if (criteria.negate) criteriaRes.access = !criteriaRes.access;
            if (!criteriaRes.getAccess()) return null;

            if (!criteriaRes.message.first.isEmpty()) res.setMessage(criteriaRes.message);
        }

        for (Method method : rule.getMethods()) {
            if (!res.access) {
                switch (method.getType()) {
                    case "free":
                        res = new Result(true);
                        break;
                    case "meter":
                        // For rules that are not URL-only, a meter method leaves res denied and
                        // the loop moves on to the next method.
                        if (!urlOnly)
                            break;
                        String id = method.getId();
                        for (Meter meter : sMeters) {
                            if (meter.getId().equals(id)) {
                                // An empty id keeps verifyMeter from recording a free asset,
                                // because edition pages have no article id.
                                res = verifyMeter(meter, "", false);
                            }
                        }
                        break;
                    case "user":
                        res = new Result(Prefs.isLoggedIn());
                        break;
                    case "subscription":
                        res = new Result(Prefs.isSubscribed() || hasAuthorization(method.getId()));
                        break;
                }
            }
        }

        if (!res.getAccess()) {
            res.setMessage(new Pair<>(rule.description == null ? "" : rule.description
                    , rule.title == null ? "" : rule.title));
        }

        return res;
    }

    /**
     * Evaluates one criterion against an e-edition page. aUrl holds the edition date string, while
     * URL criteria use the page URL built by createEEditionUrl. Any exception, including JSON keys
     * that are missing, makes the criterion fail.
     */
    private static Result verifyEditionCriteria(Criteria criteria, String aUrl, boolean urlOnly, PageModel pg) {
        String url = "";
        try {
            // When pg is null or has no section this is "", and isUrlMatching then throws inside
            // substring, so url criteria fail through the catch below.
            url = createEEditionUrl(pg);

            switch (criteria.getType()) {
                case "appman":
                    String profileId = criteria.getData().getString("profile_id");
                    return new Result(profileId.equals("YOUR_APPMAN_PROFILE_ID"));
                case "assetflag":
                case "keyword": // Edition can't be filtered by keyword or assetflag
                    return new Result(false);
                case "starttime":
                    // The date passed in is parsed as yyyy-MM-dd and must be later than now minus
                    // the configured days. With "7 days", the digits give 7, so an edition dated
                    // earlier than a week ago fails.
                    int days = Integer.parseInt(criteria.getData().getString("starttime").replaceAll("[^0-9]", ""));
                    Calendar cal = Calendar.getInstance();
                    cal.add(Calendar.DAY_OF_YEAR, -days);
                    Date date = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(aUrl );
                    return new Result(date != null && date.after(cal.getTime()));
                case "assettype":
                    JSONArray array = criteria.getData().getJSONArray("assettype");
                    for (int i = 0; i < array.length(); ++i) {
                        // Any rule listing "edition" or "page" matches here regardless of
                        // editionOpen. editionOpen affects only urlOnly.
                        if (array.getString(i).equals("edition")
                                || array.getString(i).equals("page"))
                            return new Result(true);
                    }
                    return new Result(false);
                case "metercheck":
                    // The check is skipped for non-URL rules, so a metercheck criterion then fails
                    // the rule unless it is negated.
                    if (urlOnly) {
                        String id = criteria.getData().getString("meter");
                        for (Meter meter : sMeters) {
                            if (meter.getId().equals(id)) {
                                return verifyMeter(meter, "", true);
                            }
                        }
                    }
                    return new Result(false);
                case "user":
                    String required = criteria.getData().getString("login_required");
                    if (required.equals("1")) {
                        return new Result(Prefs.isLoggedIn());
                    } else if (required.equals("0")) {
                        return new Result(!Prefs.isLoggedIn());
                    } else {
                        return new Result(false);
                    }
                case "url": {
                    boolean matches = false;
                    JSONArray urlArray = criteria.getData().getJSONArray("url");
                    for (int i = 0; i < urlArray.length(); ++i) {
                        // The page URL matches if any listed path matches under the same host; the
                        // exclusion loop that follows can still clear the match.
                        if (isUrlMatching(url, urlArray.getString(i)))
                            matches = true;
                    }
                    // Exclusion uses a plain substring test and overrides any earlier match.
                    JSONArray excludeArray = criteria.getData().getJSONArray("url_exclude");
                    for (int i = 0; i < excludeArray.length(); ++i) {
                        if (url.contains(excludeArray.getString(i)))
                            matches = false;
                    }
                    return new Result(matches);
                }
                case "urlpattern":
                    JSONArray patternArray = criteria.getData().getJSONArray("pattern");
                    for (int i = 0; i < patternArray.length(); ++i) {
                        if (url.contains(patternArray.getString(i))) {
                            return new Result(true);
                        }
                    }
                    return new Result(false);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return new Result(false);
    }

    /**
     * Evaluates one criterion against an article and returns a Result whose access bit the caller
     * may negate. An unknown type, a JSON error or a parse error all return denied.
     */
    private static Result verifyCriteria(Article article, Criteria criteria) {
        try {
            switch (criteria.getType()) {
                case "appman":
                    String profileId = criteria.getData().getString("profile_id");
                    return new Result(profileId.equals("YOUR_APPMAN_PROFILE_ID"));
                case "assetflag":
                    JSONArray array = criteria.getData().getJSONArray("assetflag");
                    for (int i = 0; i < array.length(); ++i) {
                        // Compared case-sensitively against the article's flags list, which
                        // verifyCard fills with one lowercased value.
                        if (article.flags.contains(array.getString(i)))
                            return new Result(true);
                    }
                    return new Result(false);
                case "keyword":
                    if (article.tags != null && article.tags.keyword != null) {
                        array = criteria.getData().getJSONArray("keyword");
                        for (int i = 0; i < array.length(); ++i) {
                            // Denied when the article has no tags or keywords; otherwise any
                            // single shared keyword is enough.
                            if (article.tags.keyword.contains(array.getString(i)))
                                return new Result(true);
                        }
                    }
                    return new Result(false);
                case "starttime":
                    // Non-digits are stripped, so "30d" becomes 30, and the article passes if its
                    // start_time falls within the last 30 days. With no digits, parseInt("")
                    // throws and the criterion fails.
                    int days = Integer.parseInt(criteria.getData().getString("starttime").replaceAll("[^0-9]", ""));
                    Calendar cal = Calendar.getInstance();
                    cal.add(Calendar.DAY_OF_YEAR, -days);
                    Date date = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault()).parse(article.start_time);
                    return new Result(date != null && date.after(cal.getTime()));
                case "assettype":
                    array = criteria.getData().getJSONArray("assettype");
                    for (int i = 0; i < array.length(); ++i) {
                        // Exact, case-sensitive match of article.type against any listed type. A
                        // null type throws here and ends in the catch as denied.
                        if (article.type.equals(array.getString(i)))
                            return new Result(true);
                    }
                    return new Result(false);
                case "metercheck":
                    String id = criteria.getData().getString("meter");
                    for (Meter meter : sMeters) {
                        if (meter.getId().equals(id)) {
                            // Test-only evaluation: the count is not changed, but the next view is
                            // simulated. Only the first meter with a matching id is consulted.
                            return verifyMeter(meter, article.id, true);
                        }
                    }
                    return new Result(false);
                case "user":
                    // "1" requires a logged-in user, "0" requires a logged-out user, and any other
                    // value fails.
                    String required = criteria.getData().getString("login_required");
                    if (required.equals("1")) {
                        return new Result(Prefs.isLoggedIn());
                    } else if (required.equals("0")) {
                        return new Result(!Prefs.isLoggedIn());
                    } else {
                        return new Result(false);
                    }
                case "url": {
                    boolean matches = false;
                    // Same include-then-exclude logic as the edition variant, applied to
                    // article.url.
                    JSONArray urlArray = criteria.getData().getJSONArray("url");
                    for (int i = 0; i < urlArray.length(); ++i) {
                        if (isUrlMatching(article.url, urlArray.getString(i)))
                            matches = true;
                    }
                    JSONArray excludeArray = criteria.getData().getJSONArray("url_exclude");
                    for (int i = 0; i < excludeArray.length(); ++i) {
                        if (article.url.contains(excludeArray.getString(i)))
                            matches = false;
                    }
                    return new Result(matches);
                }
                case "urlpattern":
                    JSONArray patternArray = criteria.getData().getJSONArray("pattern");
                    for (int i = 0; i < patternArray.length(); ++i) {
                        if (article.url.contains(patternArray.getString(i))) {
                            return new Result(true);
                        }
                    }
                    return new Result(false);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return new Result(false);
    }

    private static boolean isUrlMatching(String url, String toMatch) {
        String aUrl = url.substring(0, url.indexOf("/", 8));
        return url.startsWith(aUrl + toMatch);
    }

    /**
     * Builds a fixed-site page address from the first section, the page number and the page id, so
     * url and urlpattern criteria can match edition pages. It returns "" when there is no page or
     * section.
     */
    private static String createEEditionUrl(PageModel pg) {
        String url = "";
        if (pg ==null || pg.getSection() == null || pg.getSection().isEmpty()){
            return url;
        }
        url += "https://news.example/";
        url += pg.getSection().get(0);
        url += "/page-";
        url += pg.getPage();
        url += "/page_";
        url += pg.getId();
        url += ".html";

        return url;
    }

    /**
     * Applies a view limit. With onlyTest false, the view is counted first and then compared. With
     * onlyTest true, nothing is stored and the stored count plus one is compared, which predicts
     * the outcome of the next real view.
     */
    private static Result verifyMeter(Meter meter, String id, boolean onlyTest) {
        if (!onlyTest) {
            // Counting happens before the limit check, so a denied view still raises the stored
            // count.
            Prefs.addMeterCount(meter.getId());
        }

        int current = Prefs.getMeter(meter.getId());
        if (onlyTest) {
            // Example: with a limit of 3 and a stored count of 2, the test sees 3 and grants; with
            // a stored count of 3 it sees 4 and denies.
            ++current;
        }

        // The limit is inclusive: a count equal to meter.getMeter() is still allowed.
        if (current > meter.getMeter()) {
            return new Result(false);
        }

        // Only real, successful views with an article id are recorded as free, so reopening that
        // article skips the rules in verifyArticle.
        if (id != null && !id.isEmpty() && !onlyTest) {
            Prefs.addFreeAsset(id);
        }

        Result res;

        // The message is keyed by the count reached, taken from show_at, so a message configured
        // at show_at 2 appears on the second metered view.
        if (meter.getMessages().containsKey(current)) {
            res = new Result(meter.getMessages().get(current), true);
        } else {
            res = new Result("", true);
        }

        return res;
    }

    /**
     * Picks the rules that can apply to edition pages, keeping sRules priority order. These are
     * rules with a single url or urlpattern criterion, or with an assettype criterion listing
     * "edition" or "page".
     */
    private static List<Rule> getEditionRules() {
        List<Rule> rules = new ArrayList<>();
        for (Rule rule : sRules) {
            if (rule.getCriteria().size() == 1) {
                Criteria cr = rule.getCriteria().get(0);
                if (cr.type.equals("url") || cr.type.equals("urlpattern")) {
                    rules.add(rule);
                }
            }

            for (Criteria cr : rule.getCriteria()) {
                if (cr.type.equals("assettype")) {
                    try {
                        JSONArray array = cr.getData().getJSONArray("assettype");
                        for (int i = 0; i < array.length(); ++i) {
                            // Prevents adding a rule twice when it qualified through its single
                            // criterion or through an earlier assettype criterion.
                            if (rules.contains(rule)) {
                                break;
                            } else if (array.getString(i).equals("edition")
                                    || array.getString(i).equals("page")
                                ) {
                                rules.add(rule);
                                break;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return rules;
    }


    /**
     * Replaces the whole configuration from the server JSON. Rules are parsed one by one, sorted
     * by descending priority (10 before 5), then meters and the meter lifespan are read, and
     * counts that are due are reset.
     */
    public static void createRules(JSONObject jsonObject) {
        try {
            // Both lists are cleared before parsing, so if "rules" is missing the outer catch
            // leaves no rules and every check grants access.
            sRules.clear();
            sMeters.clear();

            JSONArray array = jsonObject.getJSONArray("rules");
            for (int i = 0; i < array.length(); ++i) {

                try {
                    JSONObject itObj = array.getJSONObject(i);

                    ArrayList<Criteria> criteriaList = new ArrayList<>();
                    JSONArray criteriaArray = itObj.getJSONArray("criteria");
                    for (int j = 0; j < criteriaArray.length(); ++j) {
                        JSONObject critObj = criteriaArray.getJSONObject(j);

                        String cId = critObj.getString("id");
                        String cDriver = critObj.getString("driver");
                        String cName = critObj.getString("name");
                        // negate and enabled must be present as integers; a missing key throws and
                        // the whole rule is skipped by the catch per rule.
                        boolean negate = (critObj.getInt("negate") == 1);
                        JSONObject cData = critObj.getJSONObject("data");

                        Criteria criteria = new Criteria(cId, cDriver, cName, negate, cData);

                        boolean enabled = critObj.getInt("enabled") == 1;
                        // Disabled criteria are dropped but the rule is kept, which widens the
                        // rule rather than disabling it.
                        if (enabled) {
                            criteriaList.add(criteria);
                        }
                    }

                    ArrayList<Method> methodsList = new ArrayList<>();
                    JSONArray methodsArray = itObj.getJSONArray("methods");
                    for (int k = 0; k < methodsArray.length(); ++k) {
                        JSONObject methObj = methodsArray.getJSONObject(k);

                        // service_id is stored on the method, but the subscription and meter
                        // checks use the method id.
                        String serviceId = "";
                        if (!methObj.isNull("metadata")) {
                            if (!methObj.getJSONObject("metadata").isNull("service_id")) {
                                serviceId = methObj.getJSONObject("metadata").getString("service_id");
                            }
                        }

                        String mId = methObj.getString("id");
                        String mName = methObj.getString("name");
                        String mType = methObj.getString("type");

                        Method method = new Method(mId, mName, mType, serviceId);
                        methodsList.add(method);
                    }

                    String offerTitle = null;
                    String offerText = null;

                    if (!itObj.isNull("offer_config")) {
                        try {
                            // Title and message are read together; if either is missing, a title
                            // set before the failure is kept and the text stays null.
                            offerTitle = itObj.getJSONObject("offer_config").getString("title");
                            offerText = itObj.getJSONObject("offer_config").getString("message");
                        } catch (Exception e) {
                            Log.w("Error", "Offer config incorrect");
                        }
                    }

                    String name = itObj.getString("name");
                    String cId = itObj.getString("id");
                    int priority = itObj.getInt("priority");

                    // The offer title becomes Rule.title and the offer message becomes
                    // Rule.description.
                    Rule rule = new Rule(name, cId, priority, criteriaList, methodsList, offerTitle, offerText);

                    // Only enabled rules enter sRules; they are sorted afterwards, in the
                    // statement that follows the loop.
                    boolean enabled = itObj.getInt("enabled") == 1;
                    if (enabled) {
                        sRules.add(rule);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Sort rules according to priority
            Collections.sort(sRules, (rule1, rule2) -> rule2.getPriority() - rule1.getPriority());

            // Meters are not isolated per entry: one malformed meter ends loading here and skips
            // the lifespan and reset steps through the outer catch.
            JSONArray meters = jsonObject.getJSONArray("meters");
            for (int i = 0; i < meters.length(); ++i) {
                JSONObject itObj = meters.getJSONObject(i);

                HashMap<Integer, String> messages = new HashMap<>();
                JSONArray messageArray = itObj.getJSONArray("messages");
                for (int j = 0; j < messageArray.length(); ++j) {

                    JSONObject mObj = messageArray.getJSONObject(j);
                    // Keys are view counts matched against the current count in verifyMeter; a
                    // duplicate show_at keeps the message read last.
                    messages.put(mObj.getInt("show_at"), mObj.getString("message"));
                }

                Meter meter = new Meter(itObj.getString("id")
                        , itObj.getString("name")
                        , itObj.getInt("meter"), messages);
                sMeters.add(meter);
            }
            try {
                // "total_days" switches to rolling windows of number_of_days; any other mode means
                // calendar-month resets. If this block fails, the mode stored in Prefs stays as it
                // was.
                JSONObject meterLifespan = jsonObject.getJSONObject("meter_lifespan");
                boolean isMeterDays = meterLifespan.getString("mode").equals("total_days");
                if (isMeterDays)
                    meterDaysCount = meterLifespan.getInt("number_of_days");
                // Switching modes resets every meter, so counts from the old period type do not
                // carry over.
                if (isMeterDays != Prefs.isMeterDays())
                    resetAllMeters();

                Prefs.setMeterDays(isMeterDays);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Runs after the mode is stored so the check uses the current mode.
            resetMetersIfNeeded();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears each loaded meter's count and stamps its reset time, which starts a new period.
     */
    private static void resetAllMeters() {
        for (Meter meter : sMeters) {
            Prefs.resetMeter(meter.getId());
            Prefs.setMeterResetDate(meter.getId());
        }
    }

    /**
     * Resets each meter whose period has expired, using the stored reset time of that meter.
     */
    private static void resetMetersIfNeeded() {
        for (Meter meter : sMeters) {
            if (Prefs.isMeterDays()) {
                // Example: 30 days is 30 × 86,400,000 = 2,592,000,000 ms since the last reset. In
                // month mode meterDaysCount is not read, and in day mode it keeps the value from
                // the last total_days config.
                if (System.currentTimeMillis() - Prefs.getMeterResetDate(meter.getId()) > meterDaysCount * 24 * 60 * 60 * 1000L) {
                    Prefs.resetMeter(meter.getId());
                    Prefs.setMeterResetDate(meter.getId());
                }
            } else if (!Utility.isSameMonth(new Date(Prefs.getMeterResetDate(meter.getId())), new Date())) {
                Prefs.resetMeter(meter.getId());
                Prefs.setMeterResetDate(meter.getId());
            }
        }
    }

    /**
     * Replaces the access ids from "access_ids". If reading fails midway, the ids added before the
     * failure remain.
     */
    public static void setUserAccess(JSONObject authorization) {
        try {
            sUserAccess.clear();
            JSONArray access = authorization.getJSONArray("access_ids");
            for (int i = 0; i < access.length(); ++i) {
                String accessId = access.getString(i);
                sUserAccess.add(accessId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears every access id, so hasAuthorization is false for every id and isSubscriber falls
     * back to Prefs.
     */
    public static void resetUserAccess() {
        sUserAccess.clear();
    }

    /**
     * True if Prefs reports a subscription or any loaded access id starts with the fixed service
     * prefix.
     */
    public static boolean isSubscriber() {
        boolean subscriber = Prefs.isSubscribed();
        if (subscriber) return true;
        for (String id : sUserAccess) {
            if (id.startsWith("tncms-service-")) return true;
        }
        return false;
    }

    /**
     * One condition of a rule. type selects the case in verifyCriteria or verifyEditionCriteria,
     * data holds its parameters, and negate tells the caller to invert the outcome.
     */
    private static class Criteria {
        private final String id;
        private final String type;
        private final String name;
        private final boolean negate;
        private final JSONObject data;

        public Criteria(String id, String type, String name, boolean negate, JSONObject data) {
            this.id = id;
            this.type = type;
            this.name = name;
            this.data = data;
            this.negate = negate;
        }

        public String getId() {
            return id;
        }

        public String getType() {
            return type;
        }

        public String getName() {
            return name;
        }

        public JSONObject getData() {
            return data;
        }
    }

    /**
     * One way to satisfy a rule. type is free, meter, user or subscription, and id names the meter
     * or access id that is checked.
     */
    private static class Method {
        private final String id;
        private final String name;
        private final String type;
        private final String serviceId;

        public Method(String id, String name, String type, String serviceId) {
            this.id = id;
            this.name = name;
            this.type = type;
            this.serviceId = serviceId;
        }

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getType() {
            return type;
        }

        public String getServiceId() {
            return serviceId;
        }
    }

    /**
     * A rule parsed from config. criteria decide whether it applies, methods decide whether it
     * grants access, and title with description form the denial message.
     */
    private static class Rule {
        private final String name;
        private final String id;
        private final int priority;
        private final List<Criteria> criteria;
        private final List<Method> methods;
        private final String title;
        private final String description;

        public Rule(String name, String id, int priority, List<Criteria> criteria, List<Method> methods, String title, String description) {
            this.name = name;
            this.id = id;
            this.priority = priority;
            this.criteria = criteria;
            this.methods = methods;
            this.title = title;
            this.description = description;
        }

        public String getName() {
            return name;
        }

        public String getId() {
            return id;
        }

        public int getPriority() {
            return priority;
        }

        public List<Criteria> getCriteria() {
            return criteria;
        }

        public List<Method> getMethods() {
            return methods;
        }

        public String getTitle() {
            return title;
        }

        public String getDescription() {
            return description;
        }

        /**
         * Builds the same (description, title) pair that verifyRule and verifyEditionRule build
         * inline on denial.
         */
        public Pair<String, String> getMessage() {
            return new Pair<>(description == null ? "" : description, title == null ? "" : title);
        }
    }

    /**
     * A view counter definition. meter is the inclusive view limit, and messages maps a view count
     * to the text shown at that count.
     */
    private static class Meter {
        private final String id;
        private final String name;
        private final int meter;
        private final HashMap<Integer, String> messages;

        public Meter(String id, String name, int meter, HashMap<Integer, String> messages) {
            this.id = id;
            this.name = name;
            this.meter = meter;
            this.messages = messages;
        }

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public int getMeter() {
            return meter;
        }

        public HashMap<Integer, String> getMessages() {
            return messages;
        }
    }

    /**
     * Outcome of a check. message.first is the text and message.second the title. access can be
     * flipped in place by the rule loops when a criterion is negated.
     */
    public static class Result {
        private Pair<String, String> message;
        private boolean access;

        public Result(Pair<String, String> message, boolean access) {
            this.message = message;
            this.access = access;
        }

        public Result(String message, boolean access) {
            this.message = new Pair<>(message, "");
            this.access = access;
        }

        public Result(boolean access) {
            this.access = access;
            this.message = new Pair<>("", "");
        }

        public void setMessage(Pair<String, String> message) {
            this.message = message;
        }

        public Pair<String, String> getMessage() {
            return message;
        }

        public boolean getAccess() {
            return access;
        }
    }

    /**
     * Enabled rules in descending priority; createRules rebuilds it and both verify paths read it.
     */
    private static final ArrayList<Rule> sRules = new ArrayList<>();
    /**
     * Meters looked up by id from meter methods and metercheck criteria. Counts live in Prefs, not
     * here.
     */
    private static final ArrayList<Meter> sMeters = new ArrayList<>();

    /**
     * Access ids from setUserAccess, used by subscription methods and isSubscriber.
     */
    private static final HashSet<String> sUserAccess = new HashSet<>();

    /**
     * Day length of a meter period in total_days mode; it stays 0 until such a config is loaded.
     */
    private static int meterDaysCount = 0;
}
