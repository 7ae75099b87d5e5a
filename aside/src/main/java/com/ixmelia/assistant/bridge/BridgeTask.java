// Set aside, not compiled: library roles (or Compose code Java cannot compile) of the merged class
// BridgeTask, which no app code constructs or calls and which cannot compile against the served libraries'
// public API (see README, "Parts not in the build"). Kept verbatim as they stood in the first commit.

// ---- first commit, lines 18-24
import compat.QueryRef;
import effects.ViewAnimationInfo;
import effects.ViewTransitionContainer;
import emoji.EmojiLoadCallback;
import emoji.FontProviderState;
import emoji.FontRequestProvider;
import fontconfig.FontProviderResult;

// ---- first commit, lines 243-266
            case 3: {
                QueryRef ref = (QueryRef) this.primary;
                com.bumptech.glide.c_2 callback = (com.bumptech.glide.c_2) this.secondary;
                ThreadPoolExecutor executor = (ThreadPoolExecutor) this.tertiary;
                try {
                    FontProviderResult providerResult =
                            android.support.v4.media.session.a_2.o(ref.context);
                    if (providerResult == null) {
                        throw new RuntimeException("EmojiCompat font provider not available on this device.");
                    }
                    FontRequestProvider fontRequestProvider = (FontRequestProvider) providerResult.loader;
                    // The executor is set under the provider's own lock.
                    synchronized (fontRequestProvider.lock) {
                        fontRequestProvider.executor = executor;
                    }
                    ((FontProviderState) providerResult.loader).load(new EmojiLoadCallback(callback, executor));
                    return;
                } catch (Throwable t) {
                    // Any Throwable, including a null provider, lands here and shuts the executor
                    // down. On success the executor stays running, since the load callback holds
                    // it.
                    callback.V(t);
                    executor.shutdown();
                }
