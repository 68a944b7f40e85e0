package ad.nugg.android;

import ad.nugg.android.Config.AdvertisingIdConfig;
import ad.nugg.android.Config.LocalStorage;
import ad.nugg.android.Tasks.RCPredictionTask;
import ad.nugg.android.Tasks.UTTask;
import ad.nugg.android.UI.NuggAdAlerts;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

/**
 * Handles Nugg.ad's ad targeting predictions, as well as the UT Server for sending Predictions Feedback.
 */
public class NuggAdPrediction {

    /**
     * A listener for handling successful and unsuccessful predictions, along with
     * the optional Panel Survey display notice.
     */
    private PredictionListener mListener;

    /**
     * Constructs a new NuggAdPrediction
     *
     * @param listener The listener for a successful / failed prediction
     */
    public NuggAdPrediction(PredictionListener listener) {
        // Callbacks dereference this listener without a null check, except in the survey path.
        // Pass a non-null listener.
        mListener = listener;
    }

    /**
     * Checks for, and retrieves a settings profile from the server
     *
     * @param context The context used to retrieve the AID. This should be an activity.
     */
    public void retrievePrediction(final Context context) {
        // A null referrer means the request carries no content or style information.
        this.retrievePrediction(context,null);
    }

    /**
     * Checks for, and retrieves a settings profile from the server
     *
     * @param context The context used to retrieve the AID. This should be an activity.
     * @param content The category of the content being displayed
     * @param style The style of the page being displayed
     */
    public void retrievePrediction(final Context context, Content content, Style style) {

        String referrer = null;

        // A referrer is only built when both content and style are set. If either is NONE, the
        // request is sent with a null referrer. For example, CARS with EDITORIAL_CONTENT gives
        // "CARS,EDITORIAL_CONTENT".
        if( (content != Content.NUGG_AD_TG_CONTENT_NONE) && (style != Style.NUGG_AD_TG_STYLE_NONE) ) {
            referrer = content.toString() + "," + style.toString();
        }

        this.retrievePrediction(context, referrer);
    }

    /**
     * Checks for, and retrieves a settings profile from the server
     *
     * @param context The context used to retrieve the AID. This should be an activity.
     * @param content The category of the content being displayed
     * @param style The style of the page being displayed
     */
    public void retrievePrediction(final Context context, String content, String style) {

        // Unlike the enum overload, there is no NONE filtering here. Java string concatenation
        // turns a null argument into the text "null", so (null, "X") sends "null,X".
        String referrer = content + "," + style;

        this.retrievePrediction(context, referrer);
    }

    /**
     * Checks for, and retrieves a settings profile from the server
     *
     * @param context The context used to retrieve the AID. This should be an activity.
     * @param forPageWithURL Optional "content,style" pair sent along with the request
     */
    private void retrievePrediction(final Context context, String forPageWithURL) {

        if(!LocalStorage.isDisclaimerApproved(context)) {

            // The listener's answer is inverted relative to its name. True means the host has
            // handled the disclaimer, so the SDK skips its own dialog and records approval. False
            // means the SDK shows the dialog itself. The listener is called unconditionally here,
            // so it must be non-null.
            Boolean showDialog = mListener.onShowDisclaimerDialog();

            if(!showDialog) {
                NuggAdAlerts.showDisclaimerDialog(context, new NuggAdAlerts.DisclaimerDialogListener() {
                    @Override
                    public void onComplete(Boolean wasAccepted) {
                        Log.d("Nugg.ad", "Disclaimer was shown and the user selected: " + wasAccepted);
                        if (wasAccepted) {
                            // After acceptance the request runs again from the top, including the
                            // disclaimer check. It only proceeds past that check if LocalStorage
                            // now reports approval; otherwise the dialog flow repeats. A declined
                            // disclaimer ends the request with no listener callback at all.
                            retrievePrediction(context, forPageWithURL);
                        }
                    }
                });
                // Return now because the prediction is started later from the dialog callback, not
                // from this call.
                return;
            } else {
                // With a null context, approval cannot be stored and no request is made. The call
                // then ends silently, with no callback.
                if (context == null) {
                    return;
                }
                LocalStorage.setDisclaimerApproved(context);
            }
        }

        if (context != null) {
            RCPredictionTask task = new RCPredictionTask(context, forPageWithURL,
                new RCPredictionTask.RCPredictionTaskListener() {
                    @Override
                    public void onResponse(final JSONObject jsonObject) {
                        // Task callbacks are posted to the UI thread only when the context is an
                        // Activity. For any other context, the listener runs on whichever thread
                        // the task reports from.
                        if (context instanceof Activity) {
                            Activity activity = (Activity) context;
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mListener.onResponse(jsonObject);
                                }
                            });
                        } else {
                            // Called directly on the task's callback thread, because a
                            // non-Activity context has no UI thread handle to post to.
                            mListener.onResponse(jsonObject);
                        }

                    }

                    @Override
                    public void onShowSurvey(final String iframeURL) {
                        if (context != null) {
                            // A null listener, or a non-Activity context, means the host is never
                            // asked. The SDK's survey dialog is shown directly.
                            if (mListener != null) {
                                if (context instanceof Activity) {
                                    final Activity activity = (Activity) context;
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The host is asked first. The SDK dialog is shown
                                            // only when the host returns false.
                                            if (!mListener.onShowSurvey(iframeURL)) {
                                                NuggAdAlerts.showSurveyDialog(activity, iframeURL);
                                            }
                                        }
                                    });

                                } else {

                                    // Non-Activity context: the host's onShowSurvey is skipped and
                                    // the SDK dialog is shown directly.
                                    NuggAdAlerts.showSurveyDialog(context, iframeURL);
                                }
                            } else {
                                NuggAdAlerts.showSurveyDialog(context, iframeURL);
                            }
                        }
                    }

                    @Override
                    public void onFailure(final Exception e) {
                        Log.d("Nugg.ad", "Fail");

                        // This is an exact class match, not instanceof. A subclass of
                        // InterestBasedAdsDisabledException is therefore reported through onError,
                        // not onPermissionDenied.
                        if (e.getClass() == AdvertisingIdConfig.InterestBasedAdsDisabledException.class) {
                            Log.d("Nugg.ad", "NOTE: DISABLED INTEREST");
                        }


                        if (context != null) {

                            if (context instanceof Activity) {
                                Activity activity = (Activity) context;
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The exception type decides the callback. Disabled
                                        // interest-based ads go to onPermissionDenied and every
                                        // other failure goes to onError; exactly one of the two is
                                        // called.
                                        if (e.getClass() == AdvertisingIdConfig.InterestBasedAdsDisabledException.class) {
                                            mListener.onPermissionDenied();
                                        } else {
                                            mListener.onError(e);
                                        }
                                    }
                                });
                            } else if (e.getClass() == AdvertisingIdConfig.InterestBasedAdsDisabledException.class) {
                                mListener.onPermissionDenied();
                            } else {
                                mListener.onError(e);
                            }
                        }
                    }
                });
            // Results reach the listener only through the callbacks above, so this method returns
            // before any of them run.
            task.execute();
        }


    }

    /**
     * Sends UT with an array of UTProducts, storing the AID, Settings Profile, TTL, and the AIDA
     * assigned to any one of these products.
     *
     * This is an asynchronous call. As such, it does not guarantee that this method will succeed
     * on its request.
     *
     * @param context The context used to retrieve the AID. This should be an activity.
     * @param products The UTProducts to send UT feedback for.
     *
     */
    public void sendUT(final Context context, UTProduct[] products) {
        // With a null context nothing is sent and neither onUTSuccess nor onUTError is called.
        if (context != null) {
            UTTask utTask = new UTTask(context, products, new UTTask.UTTaskListener() {

                @Override
                public void onResponse() {
                    if (context != null) {
                        if (context instanceof Activity) {
                            Activity activity = (Activity) context;
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mListener.onUTSuccess();
                                }
                            });
                        } else {
                            mListener.onUTSuccess();
                        }
                    }
                }

                @Override
                public void onFailure(final Exception e) {
                    if (context != null) {
                        if (context instanceof Activity) {
                            Activity activity = (Activity) context;
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mListener.onUTError(e);
                                }
                            });
                        } else {
                            mListener.onUTError(e);
                        }
                    }
                }
            });

            // Success and failure are reported only through onUTSuccess and onUTError, after this
            // method has returned.
            utTask.execute();
        }
    }

    /**
     * Sends UT for a single UTProduct, storing the AID, Settings Profile, TTL, and the AIDA
     * assigned to any one of these products.
     *
     * This is an asynchronous call. As such, it does not guarantee that this method will succeed
     * on its request.
     *
     * @param context The context used to retrieve the AID. This should be an activity.
     * @param data The html source of the ad or 3rd party script being used for a product
     * @param aida The assigned AIDA of the UTProduct to report
     * @param ttl The allotted TTL before a product was displayed
     * @see UTProduct
     */
    public void sendUT(final Context context, String data, Integer aida, Integer ttl) {
        // Arguments are reordered here: UTProduct takes ttl first, then aida, then data. A null
        // ttl is passed through unchanged.
        UTProduct product = new UTProduct(ttl, aida, data);
        UTProduct[] products = {product};

        this.sendUT(context, products);
    }

    /**
     * Sends UT for a single UTProduct, storing the AID, and a server-decided TTL.
     *
     * This is an asynchronous call. As such, it does not guarantee that this method will succeed
     * on its request.
     *
     * @param context The context used to retrieve the AID. This should be an activity.
     * @param data The html source of the ad or 3rd party script being used for a product
     * @param aida The assigned AIDA of the UTProduct to report
     *             @see UTProduct
     */
    public void sendUT(final Context context, String data, Integer aida) {
        // A null TTL leaves the TTL to the server.
        this.sendUT(context, data, aida,null);
    }

    /**
     * Sends UT for a single UTProduct with a server-decided TTL. The AIDA will be set to -1.
     *
     * This is an asynchronous call. As such, it does not guarantee that this method will succeed
     * on its request.
     *
     * @param context The context used to retrieve the AID. This should be an activity.
     * @param data The html source of the ad or 3rd party script being used for a product
     *             @see UTProduct
     */
    public void sendUT(final Context context, String data) {
        // Uses -1 as the AIDA for a product with no assigned AIDA, together with a server-decided
        // TTL.
        this.sendUT(context, data, -1,null);
    }


    /**
     * Page style sent as the second half of the "content,style" referrer. NUGG_AD_TG_STYLE_NONE
     * suppresses the referrer entirely.
     */
    public enum Style {
        NUGG_AD_TG_STYLE_NONE,
        NUGG_AD_TG_STYLE_CLASSIFIED,
        NUGG_AD_TG_STYLE_ECOMMERCE,
        NUGG_AD_TG_STYLE_EDITORIAL_CONTENT,
        NUGG_AD_TG_STYLE_EDITORIAL_CONT_PICTURE,
        NUGG_AD_TG_STYLE_EDITORIAL_CONT_VIDEO,
        NUGG_AD_TG_STYLE_GENERATED,
        NUGG_AD_TG_STYLE_UGC_FORUM,
        NUGG_AD_TG_STYLE_UGC_IMAGES,
        NUGG_AD_TG_STYLE_UGC_VIDEO;

        @Override
        public String toString() {
            // name() is already upper case, so only the prefix removal changes the text. For
            // example, NUGG_AD_TG_STYLE_UGC_FORUM becomes "UGC_FORUM". NONE becomes "NONE", but
            // retrievePrediction never sends it.
            return this.name().toUpperCase().replace("NUGG_AD_TG_STYLE_", "");
        }
    }

    /**
     * Content category sent as the first half of the "content,style" referrer.
     * NUGG_AD_TG_CONTENT_NONE suppresses the referrer entirely.
     */
    public enum Content {
        NUGG_AD_TG_CONTENT_NONE,
        NUGG_AD_TG_CONTENT_CONSUMER_ELECTRONIC_AUDIO,
        NUGG_AD_TG_CONTENT_COMPUTER_HARDWARE,
        NUGG_AD_TG_CONTENT_COMPUTER_SOFTWARE_NON_GAMES,
        NUGG_AD_TG_CONTENT_CONSUMER_ELECTRONIC_COMPUTER,
        NUGG_AD_TG_CONTENT_HARDWARE_HARDWARE_EQUIPMENT,
        NUGG_AD_TG_CONTENT_DEVICES_NOTEBOOK,
        NUGG_AD_TG_CONTENT_DEVICES_PC,
        NUGG_AD_TG_CONTENT_DEVICES_TABLETS_GADGETS,
        NUGG_AD_TG_CONTENT_CELL_PHONE_EQUIPMENT,
        NUGG_AD_TG_CONTENT_CELL_PHONE_DEVICES,
        NUGG_AD_TG_CONTENT_CELL_PHONE,
        NUGG_AD_TG_CONTENT_PHOTO,
        NUGG_AD_TG_CONTENT_PHOTO_DEVICES,
        NUGG_AD_TG_CONTENT_PHOTO_EQUIPMENT,
        NUGG_AD_TG_CONTENT_CONSUMER_ELECTRONIC_TV,
        NUGG_AD_TG_CONTENT_CONSUMER_ELECTRONIC_TV_EQUIPMENT,
        NUGG_AD_TG_CONTENT_CONSUMER_ELECTRONIC,
        NUGG_AD_TG_CONTENT_DATING,
        NUGG_AD_TG_CONTENT_ENTERTAINMENT_CHAT,
        NUGG_AD_TG_CONTENT_ENTERTAINMENT_HOROSCOPE,
        NUGG_AD_TG_CONTENT_LOTTERY,
        NUGG_AD_TG_CONTENT_ENTERTAINMENT_HUMOUR,
        NUGG_AD_TG_CONTENT_LOTTERY_SPORTS_BETTING,
        NUGG_AD_TG_CONTENT_ENTERTAINMENT_QUIZ,
        NUGG_AD_TG_CONTENT_ENTERTAINMENT,
        NUGG_AD_TG_CONTENT_EROTIC,
        NUGG_AD_TG_CONTENT_BEAUTY_AND_CARE,
        NUGG_AD_TG_CONTENT_FASHION,
        NUGG_AD_TG_CONTENT_FASHION_FASHION_MEN,
        NUGG_AD_TG_CONTENT_FASHION_FASHION_WOMEN,
        NUGG_AD_TG_CONTENT_HEALTH,
        NUGG_AD_TG_CONTENT_HEALTH_PSYCHOLOGY,
        NUGG_AD_TG_CONTENT_FASHION_AND_BEAUTY,
        NUGG_AD_TG_CONTENT_FAMILY_KIDS,
        NUGG_AD_TG_CONTENT_FAMILY,
        NUGG_AD_TG_CONTENT_COOKING,
        NUGG_AD_TG_CONTENT_FURNITURE,
        NUGG_AD_TG_CONTENT_FURNISHING,
        NUGG_AD_TG_CONTENT_GARDEN,
        NUGG_AD_TG_CONTENT_GROCERIES,
        NUGG_AD_TG_CONTENT_HOME_IMPROVEMENT,
        NUGG_AD_TG_CONTENT_HOME_AND_GARDEN_HOUSEHOLD,
        NUGG_AD_TG_CONTENT_HOME_AND_GARDEN_INSURANCE,
        NUGG_AD_TG_CONTENT_HOME_AND_GARDEN_PETS,
        NUGG_AD_TG_CONTENT_RATES,
        NUGG_AD_TG_CONTENT_RATES_TELECOM ,
        NUGG_AD_TG_CONTENT_RATES_MOBILE_PHONE,
        NUGG_AD_TG_CONTENT_RATES_LANDLINE_PHONE,
        NUGG_AD_TG_CONTENT_RATES_INTERNET_ACCESS,
        NUGG_AD_TG_CONTENT_RATES_ELECTRICITY,
        NUGG_AD_TG_CONTENT_RATES_GAS,
        NUGG_AD_TG_CONTENT_HOME_AND_GARDEN_ADVICE_AND_CONSULTING,
        NUGG_AD_TG_CONTENT_HOME_AND_GARDEN,
        NUGG_AD_TG_CONTENT_INFO_NEWS_ECONOMY,
        NUGG_AD_TG_CONTENT_INFO_NEWS_WARRANTS_AND_OPTIONS,
        NUGG_AD_TG_CONTENT_INFO_NEWS_CREDITS_AND_LOANS,
        NUGG_AD_TG_CONTENT_INFO_NEWS_FINANCE,
        NUGG_AD_TG_CONTENT_INFO_NEWS_KNOWLEDGE,
        NUGG_AD_TG_CONTENT_INFO_NEWS,
        NUGG_AD_TG_CONTENT_INFO_NEWS_POLITICS,
        NUGG_AD_TG_CONTENT_INFO_NEWS_REGIONAL,
        NUGG_AD_TG_CONTENT_INFO_NEWS_INTERNAL_POLICY,
        NUGG_AD_TG_CONTENT_INFO_NEWS_FOREIGN_POLICY,
        NUGG_AD_TG_CONTENT_INFO_NEWS_SOCIETY,
        NUGG_AD_TG_CONTENT_INFO_NEWS_SOCIETY_VIPS,
        NUGG_AD_TG_CONTENT_INFO_NEWS_SPORTS,
        NUGG_AD_TG_CONTENT_INFO_NEWS_MOTORSPORTS,
        NUGG_AD_TG_CONTENT_INFO_NEWS_BOXING,
        NUGG_AD_TG_CONTENT_INFO_NEWS_GOLF,
        NUGG_AD_TG_CONTENT_INFO_NEWS_TENNIS,
        NUGG_AD_TG_CONTENT_INFO_NEWS_TREND_SPORTS,
        NUGG_AD_TG_CONTENT_INFO_NEWS_FOOTBALL,
        NUGG_AD_TG_CONTENT_INFO_NEWS_FOOTBALL_LEAGUES,
        NUGG_AD_TG_CONTENT_INFO_NEWS_FOOTBALL_INTERNATIONAL,
        NUGG_AD_TG_CONTENT_INFO_NEWS_SPORT_OTHER,
        NUGG_AD_TG_CONTENT_ART,
        NUGG_AD_TG_CONTENT_WEATHER,
        NUGG_AD_TG_CONTENT_BOOKS_COMIC,
        NUGG_AD_TG_CONTENT_LIFESTYLE_AND_LEISURE_BOOKS,
        NUGG_AD_TG_CONTENT_COMPUTER_GAMES_CONSOLE,
        NUGG_AD_TG_CONTENT_COMPUTER_GAMES,
        NUGG_AD_TG_CONTENT_EDUCATION_UNIVERSITY,
        NUGG_AD_TG_CONTENT_EDUCATION_SCHOOL,
        NUGG_AD_TG_CONTENT_EDUCATION,
        NUGG_AD_TG_CONTENT_EVENTS,
        NUGG_AD_TG_CONTENT_GASTRONOMY_RESTAURANTS,
        NUGG_AD_TG_CONTENT_GASTRONOMY_CLUBBING,
        NUGG_AD_TG_CONTENT_GASTRONOMY,
        NUGG_AD_TG_CONTENT_MOVIES,
        NUGG_AD_TG_CONTENT_RADIO,
        NUGG_AD_TG_CONTENT_MUSIC_ROCK,
        NUGG_AD_TG_CONTENT_MUSIC_POP,
        NUGG_AD_TG_CONTENT_MUSIC_CLASSICAL_MUSIC,
        NUGG_AD_TG_CONTENT_MUSIC_HIPHOP,
        NUGG_AD_TG_CONTENT_MUSIC_MUSIC_INSTRUMENTS,
        NUGG_AD_TG_CONTENT_MUSIC_REGGAE,
        NUGG_AD_TG_CONTENT_MUSIC_ELECTRO,
        NUGG_AD_TG_CONTENT_MUSIC_BLUES_JAZZ,
        NUGG_AD_TG_CONTENT_MUSIC_AUDIO_BOOK,
        NUGG_AD_TG_CONTENT_MUSIC_SONGS_CHILDREN,
        NUGG_AD_TG_CONTENT_MUSIC,
        NUGG_AD_TG_CONTENT_SPORTS_EQUIPMENT,
        NUGG_AD_TG_CONTENT_SPORTS_ACCESSORIES,
        NUGG_AD_TG_CONTENT_SPORTS_EQUIPMENT_BIKE,
        NUGG_AD_TG_CONTENT_SPORTS_OUTDOOR,
        NUGG_AD_TG_CONTENT_LIFESTYLE_AND_LEISURE,
        NUGG_AD_TG_CONTENT_MARKET_PLACE_JOBS,
        NUGG_AD_TG_CONTENT_MARKET_PLACE_REAL,
        NUGG_AD_TG_CONTENT_MARKET_PLACE,
        NUGG_AD_TG_CONTENT_SERVICE_CUSTOMER_SERVICE,
        NUGG_AD_TG_CONTENT_SERVICE_DIRECTORIES,
        NUGG_AD_TG_CONTENT_SERVICE_OBLIGATORY,
        NUGG_AD_TG_CONTENT_TV_COMEDY,
        NUGG_AD_TG_CONTENT_TV_DRAMA,
        NUGG_AD_TG_CONTENT_TV_MYSTERY,
        NUGG_AD_TG_CONTENT_TV_HORROR,
        NUGG_AD_TG_CONTENT_TV_THRILLER,
        NUGG_AD_TG_CONTENT_TV_ACTION,
        NUGG_AD_TG_CONTENT_TV_SF_F,
        NUGG_AD_TG_CONTENT_TV_WESTERN,
        NUGG_AD_TG_CONTENT_TV_EROTIC,
        NUGG_AD_TG_CONTENT_TV_DOCUMENTARY,
        NUGG_AD_TG_CONTENT_TV_LIFESTYLE_MAGAZINES,
        NUGG_AD_TG_CONTENT_TV_SHOW,
        NUGG_AD_TG_CONTENT_TV_TALK_SHOWS,
        NUGG_AD_TG_CONTENT_TV_TV_PROGRAMME,
        NUGG_AD_TG_CONTENT_TV_TV_SERIES,
        NUGG_AD_TG_CONTENT_TV_SERIES_COMEDY,
        NUGG_AD_TG_CONTENT_TV_SERIES_WOMEN,
        NUGG_AD_TG_CONTENT_TV_SERIES_THRILLER,
        NUGG_AD_TG_CONTENT_TV_SERIES_MYSTERY,
        NUGG_AD_TG_CONTENT_TV_SERIES_DRAMA,
        NUGG_AD_TG_CONTENT_TV_SERIES_HORROR,
        NUGG_AD_TG_CONTENT_TV_SERIES_ACTION,
        NUGG_AD_TG_CONTENT_TV_SERIES_SF_F,
        NUGG_AD_TG_CONTENT_TV_SERIES_WESTERN,
        NUGG_AD_TG_CONTENT_TV_SERIES_EROTIC,
        NUGG_AD_TG_CONTENT_TELEVISION,
        NUGG_AD_TG_CONTENT_TRAVEL_ACCOMODATIONS,
        NUGG_AD_TG_CONTENT_TRAVEL_BOOKING,
        NUGG_AD_TG_CONTENT_TRAVEL_CAR_RENTAL,
        NUGG_AD_TG_CONTENT_TRAVEL_LAST_MINUTE,
        NUGG_AD_TG_CONTENT_TRAVEL_ROUTE_PLANNER,
        NUGG_AD_TG_CONTENT_TRAVEL_TICKETS,
        NUGG_AD_TG_CONTENT_TRAVEL_TRAVEL_PLANNING,
        NUGG_AD_TG_CONTENT_TRAVEL,
        NUGG_AD_TG_CONTENT_VEHICLES_CAMPMOBILES_AND_CARAVANS,
        NUGG_AD_TG_CONTENT_CARS,
        NUGG_AD_TG_CONTENT_CARS_CAR_SUPPLIES,
        NUGG_AD_TG_CONTENT_CARS_MARKETPLACE_FOR_CARS,
        NUGG_AD_TG_CONTENT_CARS_MARKETPLACE_NEW,
        NUGG_AD_TG_CONTENT_CARS_MARKETPLACE_USED,
        NUGG_AD_TG_CONTENT_CARS_VINTAGE_CARS,
        NUGG_AD_TG_CONTENT_VEHICLES_MOTOR_BIKE,
        NUGG_AD_TG_CONTENT_VEHICLES_UTILITY_VEHICLE;

        @Override
        public String toString() {
            // Strips the prefix to give the wire value. For example,
            // NUGG_AD_TG_CONTENT_CARS_VINTAGE_CARS becomes "CARS_VINTAGE_CARS". These strings are
            // the values sent in the referrer, so renaming a constant changes what the server
            // receives.
            return this.name().toUpperCase().replace("NUGG_AD_TG_CONTENT_", "");
        }
    }

    /**
     * Interface for handling Predictions and Panel Survey displays.
     */
    public interface PredictionListener {

        /**
         * The prediction succeeded and returned a JSONObject
         *
         * @param jsonObject The JSONObject of the server response
         *                   @see JSONObject
         */
        public void onResponse(JSONObject jsonObject);

        /**
         * The prediction failed and returns back the exception to manage
         *
         * @param e The error that caused the prediction to fail
         *          @see Exception
         */
        public void onError(Exception e);

        /**
         * The user has limited AID usage. We won't be able to receive predictions.
         */
        public void onPermissionDenied();

        /**
         * The SDK would like to display a Panel Survey.
         * Return true if you handled survey dialog display internally.
         * Return false to have the SDK handle the display of the survey dialog.
         *
         * @param iframeURL The URL to load the Panel Survey
         */
        public boolean onShowSurvey(String iframeURL);

        /**
         * The SDK would like to display a disclaimer informing the user about the Nugg.ad SDK and
         * prompting the user to either allow ads through the Nugg.ad SDK, or to cancel and stop
         * the SDK from running.
         *
         * Return true to skip the SDK's disclaimer dialog; the disclaimer is then stored as approved.
         *
         * Return false to have the SDK handle the display of this disclaimer.
         */
        public boolean onShowDisclaimerDialog();

        /**
         * Returned with a success message when UT is successfully sent.
         */
        public void onUTSuccess();

        /**
         * Returned with an error message when UT fails to send.
         */
        public void onUTError(Exception e);
    }

    /**
     * PredictionListener with stub methods already defined for those who do not
     * want to implement all methods.
     */
    public static class Listener implements PredictionListener {
        @Override
        public void onResponse(JSONObject jsonObject) {}

        @Override
        public void onError(Exception e) {}

        @Override
        public void onPermissionDenied() {}

        @Override
        public boolean onShowSurvey(String iframeURL) {
            // False lets the SDK show its own survey dialog.
            return false;
        }

        @Override
        public boolean onShowDisclaimerDialog() {
            // False makes the SDK show its own disclaimer dialog. With this default, predictions
            // wait for the user to accept it.
            return false;
        }

        @Override
        public void onUTSuccess() {}

        @Override
        public void onUTError(Exception e) {}
    }
}
