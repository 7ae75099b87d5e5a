package matching;

import android.text.TextUtils;

import com.ixmelia.assistant.DeviceModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import kotlin.Triple;

/**
 * Matches a watch's reported name (and aliases) to one of the backend's device models (also named
 * matching.JsonParser at a call site, which now points here). Names are compared in a normalized
 * form: upper case, letters and digits only, so "HUAWEI WATCH GT 4-1A2" and "Huawei Watch GT4"
 * both contain "HUAWEIWATCHGT4".
 */
public final class ModelMatcher {

    private ModelMatcher() {
    }

    /**
     * Upper case with every character that is not a letter or digit removed. Null stays null.
     */
    public static String normalizeName(String name) {
        if (name == null) return null;
        StringBuilder sb = new StringBuilder();
        String upper = name.toUpperCase(Locale.ROOT);
        for (int i = 0; i < upper.length(); i++) {
            char c = upper.charAt(i);
            if (Character.isLetterOrDigit(c)) {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * The best score of the model against any of the terms. An exact match of the normalized code
     * or name scores 1000 plus its length; a term containing the code or name scores 100 plus the
     * contained length, so the longest (most specific) model wins; a code or name containing the
     * term scores the term's length. 0 means no match.
     */
    public static int scoreDeviceModel(DeviceModel model, List<String> terms) {
        if (model == null || terms == null) return 0;
        String code = normalizeName(model.getCode());
        String name = normalizeName(model.getName());
        int best = 0;
        for (String term : terms) {
            String t = normalizeName(term);
            if (TextUtils.isEmpty(t)) continue;
            best = Math.max(best, score(t, code));
            best = Math.max(best, score(t, name));
        }
        return best;
    }

    private static int score(String term, String key) {
        if (TextUtils.isEmpty(key)) return 0;
        if (term.equals(key)) return 1000 + key.length();
        if (term.contains(key)) return 100 + key.length();
        if (key.contains(term)) return term.length();
        return 0;
    }

    /**
     * Scores every model against the device name. Returns (best score, matched model or null,
     * fingerprints): the fingerprints are the normalized terms that were scored. Ties keep the
     * earlier model, and a best score of 0 is no match.
     */
    public static Triple<Integer, DeviceModel, ArrayList<String>> matchModel(String deviceName, List models) {
        ArrayList<String> fingerprints = new ArrayList<>();
        String normalized = normalizeName(deviceName);
        if (!TextUtils.isEmpty(normalized)) {
            fingerprints.add(normalized);
        }
        int bestScore = 0;
        DeviceModel matched = null;
        if (models != null && !fingerprints.isEmpty()) {
            for (Object item : models) {
                DeviceModel candidate = (DeviceModel) item;
                int s = scoreDeviceModel(candidate, fingerprints);
                if (s > bestScore) {
                    bestScore = s;
                    matched = candidate;
                }
            }
        }
        return new Triple<>(bestScore, matched, fingerprints);
    }
}
