/*
 * Embeds a native ad card in a plain fragment: an image sized from the display width minus side
 * margins, an icon, a name and an action button. newInstance stores the app id, native id and a
 * fixed 16 dp margin as arguments; onCreateView reads them, sizes the image, hides the card and
 * requests one ad. The card becomes visible only when the load callback gets at least one item
 * while the fragment is still attached, so a failed load leaves it hidden.
 */
package com.belribex.anycam;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qq.e.ads.nativ.NativeAD;
import com.belribex.adcnlib.widget.ProportionImageView;

import java.util.List;

public class InterstitialAdFragment extends Fragment {

    public static String APP_ID_KEY = "app_id";
    public static String NATIVE_ID_KEY = "native_id";
    /**
     * Key for the per-side margin in dp, which is subtracted twice from the display width;
     * newInstance always stores 16.
     */
    public static String LAYOUT_WIDTH_KEY = "layout_width";

    private String appId;
    private String nativeId;
    private int sideMargin;

    private int adCount = 1;

    LinearLayout adContainer;
    Button updateButton;
    ProportionImageView adImage;
    ProportionImageView adIconImage;
    TextView adName;

    AppItem nativeAdItem;

    private NativeAD nativeAd;

    public static InterstitialAdFragment newInstance(String appId, String nativeId) {
        final Bundle args = new Bundle();
        final InterstitialAdFragment fragment = new InterstitialAdFragment();
        args.putString(APP_ID_KEY, appId);
        args.putString(NATIVE_ID_KEY, nativeId);
        args.putInt(LAYOUT_WIDTH_KEY, 16);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ad, container, false);

        Bundle args = getArguments();

        // Without arguments the ids stay null and sideMargin stays 0, so the image spans the full
        // display width.
        if (args != null) {
            sideMargin = args.getInt(LAYOUT_WIDTH_KEY);
            appId = args.getString(APP_ID_KEY);
            nativeId = args.getString(NATIVE_ID_KEY);
        }

        adContainer = view.findViewById(R.id.fragment_gdt_ad);
        updateButton = view.findViewById(R.id.update);

        adImage = (ProportionImageView) view.findViewById(R.id.ad_img);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) adImage.getLayoutParams();
        // Example: if dpToPx(16) returns 48 on a 1080-pixel-wide display, the width is 1080 - 96 =
        // 984 pixels.
        params.width = getActivity().getWindowManager().getDefaultDisplay().getWidth() - DensityUtil.dpToPx(sideMargin) * 2;
        // Integer division keeps a 16:9 ratio rounded down, so a width of 984 gives 8856 / 16 =
        // 553.
        params.height = params.width * 9 / 16;
        adImage.setLayoutParams(params);
        adImage.setRoundRadius(getActivity().getResources().getInteger(R.integer.ad_native_img_radius));

        adIconImage = (ProportionImageView) view.findViewById(R.id.ad_img_icon);
        adIconImage.setRoundRadius(getActivity().getResources().getInteger(R.integer.ad_native_icon_radius));
        adIconImage.applyIconStyle();

        adName = (TextView) view.findViewById(R.id.ad_name);

        // Hidden until an ad arrives, so a slow or failed load shows nothing instead of empty
        // placeholders.
        adContainer.setVisibility(View.GONE);

        // nativeAd outlives view recreation on the same instance, so the loader and its callback
        // are built once and later views only repeat loadAD.
        if (nativeAd == null) {
            NativeAdLoader loader = AdLoaderFactory.createNativeAdLoader(getActivity(), appId);

            loader.nativeId = nativeId;

            loader.listener = new AdCallback() {
                @Override
                public void onAdLoaded(List<AppItem> adItems) {
                    // An empty list is ignored and the card stays hidden.
                    if (adItems.size() > 0) {
                        nativeAdItem = adItems.get(0);

                        // After the fragment detaches, getActivity() is null and no view is
                        // touched.
                        if (nativeAdItem == null || getActivity() == null) {
                            return;
                        }

                        adContainer.setVisibility(View.VISIBLE);
                        updateButton.setText(AppStatusText.getAppStatusText(nativeAdItem));

                        ImageLoader2.getInstance().display(nativeAdItem.getImageUrl(), adImage);
                        ImageLoader2.getInstance().display(nativeAdItem.getIconUrl(), adIconImage);

                        adName.setText(nativeAdItem.getTitle());

                        // Exposure is reported on the fragment_gdt_ad view found through the
                        // activity, after the card has been made visible.
                        nativeAdItem.reportExposure(getActivity().findViewById(R.id.fragment_gdt_ad));

                        updateButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                nativeAdItem.handleClick(view);
                            }
                        });
                    }
                }

                @Override
                public void onAdFailed(String error) {
                    super.onAdFailed(error);
                }
            };

            nativeAd = loader.getNativeAd();
        }

        nativeAd.loadAD(adCount);

        return view;
    }


}
