/*
 * Shows a dialog that loads one native ad and fills an image, icon, name and action button with
 * it. newInstance stores the ids, texts and dialog type as arguments, and onCreateView reads them
 * back, inflates the layout and, for types 1 and 2, requests an ad whose callback fills the views
 * later. The affirm button dismisses and then calls confirmListener, while the cancel icon only
 * dismisses. The show and dismiss overrides turn repeated or late calls into no-ops.
 */
package com.belribex.anycam;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.e.ads.nativ.NativeAD;
import com.belribex.adcnlib.widget.ProportionImageView;

import java.util.List;

public class AdDialogFragment extends DialogFragment {

    /**
     * Bundle keys written by newInstance and read back in onCreateView; both sides must use the
     * same key.
     */
    public static String TITLE_KEY = "title";
    public static String CANCEL_KEY = "cancel";
    public static String APP_ID_KEY = "app_id";
    public static String NATIVE_ID_KEY = "native_id";
    public static String TYPE_KEY = "type";

    private String title;
    private String cancelText;
    private String appId;
    private String nativeId;
    private int dialogType;

    private ImageView cancelButton;
    private Button affirmButton;
    private Button updateButton;

    private ProportionImageView photoImage;
    private ProportionImageView iconImage;
    private TextView adNameView;
    private TextView contentText;

    /**
     * Kept on the fragment instance, so if onCreateView runs again on the same instance the
     * existing NativeAD is reused and only loadAD is repeated.
     */
    private NativeAD nativeAd;
    /**
     * The ad being shown; set by the load callback and read later by the update button's click
     * listener.
     */
    private AppItem nativeAdItem;

    /**
     * Passed to loadAD as the number of ads to request; the loader hands on only the first one
     * anyway.
     */
    private int adCount = 1;

    /**
     * Invoked by the affirm button after it dismisses the dialog; DialogUtils assigns it right
     * after newInstance.
     */
    public DialogCallback confirmListener;

    /**
     * The values go into the argument Bundle rather than fields, so they survive the framework
     * recreating the fragment.
     */
    public static AdDialogFragment newInstance(String appId, String nativeId, String title, String cancelText, int dialogType) {
        Bundle args = new Bundle();
        AdDialogFragment dialogFragment = new AdDialogFragment();

        args.putString(TITLE_KEY, title);
        args.putString(CANCEL_KEY, cancelText);
        args.putString(APP_ID_KEY, appId);
        args.putString(NATIVE_ID_KEY, nativeId);
        args.putInt(TYPE_KEY, dialogType);

        dialogFragment.setArguments(args);

        return dialogFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setStyle must be called before the dialog is created, so onCreate is where DialogTheme
        // is applied.
        setStyle(STYLE_NORMAL, R.style.DialogTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getArguments() is dereferenced directly, so the fragment must come from newInstance;
        // without an argument Bundle this throws NullPointerException.
        title = getArguments().getString(TITLE_KEY);
        appId = getArguments().getString(APP_ID_KEY);
        nativeId = getArguments().getString(NATIVE_ID_KEY);
        cancelText = getArguments().getString(CANCEL_KEY);
        dialogType = getArguments().getInt(TYPE_KEY);

        // Inflated with a null parent, so layout attributes on the root element of dialog_ad are
        // not applied.
        View view = inflater.inflate(R.layout.dialog_ad, null);
        photoImage = (ProportionImageView) view.findViewById(R.id.photo);
        photoImage.setRoundRadius(getActivity().getResources().getInteger(R.integer.dialog_content_img_radius));

        iconImage = (ProportionImageView) view.findViewById(R.id.ad_icon);
        iconImage.setRoundRadius(getActivity().getResources().getInteger(R.integer.dialog_icon_img_radius));
        iconImage.applyIconStyle();

        contentText = (TextView) view.findViewById(R.id.content_txt);
        adNameView = (TextView) view.findViewById(R.id.ad_name);
        cancelButton = (ImageView) view.findViewById(R.id.btn_cancel);
        affirmButton = (Button) view.findViewById(R.id.btn_affirm);
        // The affirm button is labelled with the cancelText argument, so that string is the text
        // of the button that confirms.
        affirmButton.setText(cancelText);
        updateButton = (Button) view.findViewById(R.id.btn_update);

        // Type 1 hides the content text and shows only the ad; type 2 shows the title in bold
        // above it; any other value leaves the layout without an ad request or button listeners.
        switch (dialogType) {
            case 1:
                contentText.setVisibility(View.GONE);

                // The listener writes into this fragment's view fields when it fires, so it fills
                // whichever views the latest onCreateView assigned.
                if (nativeAd == null) {
                    NativeAdLoader loader = AdLoaderFactory.createNativeAdLoader(getActivity(), appId);

                    loader.nativeId = nativeId;

                    loader.listener = new AdCallback() {
                        @Override
                        public void onAdLoaded(List<AppItem> adItems) {
                            nativeAdItem = adItems.get(0);

                            // The callback can arrive after the fragment has left its activity;
                            // getActivity() is then null and the views are left untouched.
                            if (nativeAdItem == null || getActivity() == null) {
                                return;
                            }

                            updateButton.setText(AppStatusText.getAppStatusText(nativeAdItem));

                            ImageLoader2.getInstance().display(nativeAdItem.getImageUrl(), photoImage);
                            ImageLoader2.getInstance().display(nativeAdItem.getIconUrl(), iconImage);

                            adNameView.setText(nativeAdItem.getTitle());

                            // Exposure is reported against the view with id panel, looked up
                            // through the activity rather than in this dialog's own view.
                            nativeAdItem.reportExposure(getActivity().findViewById(R.id.panel));

                            updateButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    nativeAdItem.handleClick(view);
                                }
                            });
                        }
                    };

                    nativeAd = loader.getNativeAd();

                }

                // Runs on every onCreateView, also when the NativeAD was reused, so each view
                // creation asks for one new ad.
                nativeAd.loadAD(adCount);

                affirmButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Dismisses first, so the confirm callback runs with the dialog already
                        // going away.
                        dismiss();
                        confirmListener.onConfirm();
                    }
                });

                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dismiss();
                    }
                });
                break;
            case 2:
                // Fake bold makes the paint thicken the strokes itself, so the title renders bold
                // without a bold font.
                contentText.getPaint().setFakeBoldText(true);
                contentText.setText(title);

                // Same loading flow as type 1; the two branches differ only in the content text
                // and in the affirm handler.
                if (nativeAd == null) {
                    NativeAdLoader loader = AdLoaderFactory.createNativeAdLoader(getActivity(), appId);

                    loader.nativeId = nativeId;

                    loader.listener = new AdCallback() {
                        @Override
                        public void onAdLoaded(List<AppItem> adItems) {
                            nativeAdItem = adItems.get(0);

                            if (nativeAdItem == null || getActivity() == null) {
                                return;
                            }

                            updateButton.setText(AppStatusText.getAppStatusText(nativeAdItem));

                            ImageLoader2.getInstance().display(nativeAdItem.getImageUrl(), photoImage);
                            ImageLoader2.getInstance().display(nativeAdItem.getIconUrl(), iconImage);

                            adNameView.setText(nativeAdItem.getTitle());

                            nativeAdItem.reportExposure(getActivity().findViewById(R.id.panel));

                            updateButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    nativeAdItem.handleClick(view);
                                }
                            });
                        }
                    };

                    nativeAd = loader.getNativeAd();

                }

                nativeAd.loadAD(adCount);

                affirmButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dismiss();
                        // With no confirmListener the affirm button acts as a plain dismiss.
                        if (confirmListener == null) {
                            dismiss();
                        } else {
                            confirmListener.onConfirm();
                        }
                    }
                });

                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dismiss();
                    }
                });
                break;
            default:
                break;
        }

        return view;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // With no manager there is nowhere to attach the dialog, so the call is ignored.
        if (manager == null) {
            return;
        }

        // Returning while this dialog is already on screen stops a repeated show call from adding
        // the fragment again.
        if (getDialog() != null && getDialog().isShowing()) {
            return;
        }

        // super.show commits a fragment transaction, which throws IllegalStateException once the
        // activity has saved its state; that case is swallowed and the dialog simply does not
        // appear.
        try {
            super.show(manager, tag);
        } catch (IllegalStateException ignore) {
        }
    }

    @Override
    public void dismiss() {
        // Dismissing only while the dialog is showing makes calls before show or after a dismissal
        // do nothing.
        if (getDialog() != null && getDialog().isShowing()) {
            super.dismiss();
        }
    }

}
