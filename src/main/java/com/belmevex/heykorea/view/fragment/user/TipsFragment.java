/*
 * Shows the learning-tips page. The layout is inflated once and kept in the binding, so a later
 * onCreateView hands back the same root. onViewCreated runs its setup once per fragment instance:
 * it loads the tip list from a JSON string in preferences, puts favourites ahead of the rest, and
 * gives the list to a TipsAdapter along with favoriteListener. When a heart is tapped, the
 * listener flips that tip's flag, saves the whole list back as JSON, updates the favourite count,
 * reorders and redraws the rows, and then sends an add or remove request for that tip. tipList and
 * adapter are the state shared between the listener and onViewCreated.
 */
package com.belmevex.heykorea.view.fragment.user;

import q5.ApiService;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belmevex.heykorea.R;
import com.belmevex.heykorea.model.unit.TipObject;
import com.google.gson.Gson;

import com.google.gson.reflect.TypeToken;

import de.hdodenhof.circleimageview.CircleImageView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;
import androidx.viewbinding.ViewBindings;

import com.belmevex.heykorea.view.fragment.user.FavoriteListener;

import retrofit2.Call;
import kotlin.Unit;

import com.belmevex.heykorea.databinding.FragmentLearningTipBinding;

import api.ApiClient;

import base.BaseFragment;

import common.TipsAdapter;

public final class TipsFragment extends BaseFragment {
    /**
     * Null until the first onCreateView; after that it is kept, so the same views survive while
     * the fragment instance lives.
     */
    public FragmentLearningTipBinding binding;

    /**
     * Holds the tips in display order, favourites first. Each reorder replaces it with a new list.
     * It stays null when the stored JSON is absent or cannot be parsed.
     */
    public List<TipObject> tipList;
    /**
     * Built only in onViewCreated and only when tipList loaded; favoriteListener swaps its items
     * after each tap.
     */
    public TipsAdapter adapter;

    public static final int NO_POSITION = 0;

    /**
     * Called with the tapped row's position, that tip's flag as it was before the tap, and the
     * row's view holder.
     */
    public FavoriteListener favoriteListener = new FavoriteListener() {
        @Override
        public void onClick(final int position, Boolean isFavorite, TipsAdapter.TipViewHolder view) {
            // A true flag means the tap removes the favourite. Intrinsics.areEqual is null-safe,
            // so a null flag takes the else branch and the tip becomes a favourite.
            if (Intrinsics.areEqual(isFavorite, true)) {
                // The position indexes tipList as currently ordered; a position outside it throws
                // IndexOutOfBoundsException.
                TipObject tip = tipList != null ? tipList.get(position) : null;
                if (tip != null)
                    tip.setFavorite(false);
                if (view.ivFavorite != null)
                    view.ivFavorite.setImageResource(R.drawable.ic_favorite_2);
            } else {
                TipObject tip = tipList != null ? tipList.get(position) : null;
                if (tip != null)
                    tip.setFavorite(true);
                if (view.ivFavorite != null)
                    view.ivFavorite.setImageResource(R.drawable.ic_favorite);
            }
            // Saves the list in its pre-reorder order with the new flag. onViewCreated reorders
            // again on load, so the stored order does not matter.
            getPreferenceHelper().setTipListJson(new Gson().toJson(tipList));

            if (binding != null && binding.txtNumberLike != null) {
                // Counts after the flip. For example, if three tips were favourites and one is
                // removed, the label shows the favorite text followed by 2.
                String text = requireContext().getString(R.string.favorite) + " " + countFavorites(tipList);
                binding.txtNumberLike.setText(text);
            }

            // Favorites first, then the rest
            ArrayList<TipObject> data = new ArrayList<>();
            // Two passes put favourites first and then the rest, keeping the relative order inside
            // each group. For example, [A no, B yes, C null] becomes [B, A, C].
            if (tipList != null) {
                for (TipObject tip : tipList) {
                    if (Intrinsics.areEqual(tip.isFavorite(), true))
                        data.add(tip);
                }
            }
            if (tipList != null) {
                for (TipObject tip : tipList) {
                    // A null flag counts as not favourite, so every tip lands in exactly one pass
                    // and none is lost.
                    if (Intrinsics.areEqual(tip.isFavorite(), false) || tip.isFavorite() == null)
                        data.add(tip);
                }
            }
            // The position refers to the list before it was reordered
            TipObject changedTip = tipList != null ? tipList.get(position) : null;
            tipList = data;
            // Every row may have moved, so the whole data set is signalled as changed rather than
            // a single item.
            adapter.items = tipList;
            adapter.notifyDataSetChanged();

            TipObject tip = changedTip;
            if (tip != null) {
                // The flag has already been flipped, so true here means this tap added the
                // favourite.
                if (Intrinsics.areEqual(tip.isFavorite(), true)) {
                    // The tip's STT value, turned into a string, is sent as the id, along with the
                    // stored access token.
                    String newsId = String.valueOf(tip.getSTT());
                    String token = getPreferenceHelper().getAccessToken();
                    AddCallback callback = new AddCallback();
                    // A service is created on every tap. The request is queued asynchronously, and
                    // the UI has already been updated without waiting for the reply.
                    ApiClient.Service service = ApiService.create("https://api.example/resapi/", ApiClient.Service.class);
                    if (service != null) {
                        Call<String> call = service.addFavoriteTip(newsId, token);
                        if (call != null)
                            call.enqueue(ApiService.<String>answer(body -> { callback.onResponse(body); return Unit.INSTANCE; }));
                    }
                } else {
                    String newsId = String.valueOf(tip.getSTT());
                    String token = getPreferenceHelper().getAccessToken();
                    RemoveCallback callback = new RemoveCallback();
                    // Same path as the add branch, but it calls removeFavoriteTip and reports the
                    // reply to RemoveCallback.
                    ApiClient.Service service = ApiService.create("https://api.example/resapi/", ApiClient.Service.class);
                    if (service != null) {
                        Call<String> call = service.removeFavoriteTip(newsId, token);
                        if (call != null)
                            call.enqueue(ApiService.<String>answer(body -> { callback.onResponse(body); return Unit.INSTANCE; }));
                    }
                }
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
        // Only the first call inflates. Later calls reuse the kept root so the list and listeners
        // survive.
        if (binding == null) {
            View view = inflater.inflate(R.layout.fragment_learning_tip, container, false);
            int btnBackId = R.id.btn_back;
            int cardFavoriteId = R.id.card_favorite;
            int cardNumberId = R.id.card_number;
            int cardTitleId = R.id.cardTitle;
            int imgBookId = R.id.img_book;
            int ivAvatarId = R.id.iv_avatar;
            int lineTitleId = R.id.line_title;
            int recyclerTipsId = R.id.recycler_tips;
            int txtNumberLikeId = R.id.txt_numberLike;
            int txtNumberTipsId = R.id.txt_numberTips;
            int txtTitle1Id = R.id.txt_title1;
            String missingName = null;
            // Required views are checked in this order: btn_back, card_favorite, card_number,
            // cardTitle, img_book, iv_avatar, line_title, recycler_tips, txt_numberLike,
            // txt_numberTips, txt_title1. The first one absent throws NullPointerException
            // carrying its resource name.
            if (ViewBindings.findChildViewById(view, btnBackId) != null) {
                if (ViewBindings.findChildViewById(view, cardFavoriteId) != null) {
                    if (ViewBindings.findChildViewById(view, cardNumberId) != null) {
                        if (ViewBindings.findChildViewById(view, cardTitleId) != null) {
                            if (ViewBindings.findChildViewById(view, imgBookId) != null) {
                                if (ViewBindings.findChildViewById(view, ivAvatarId) != null) {
                                    if (ViewBindings.findChildViewById(view, lineTitleId) != null) {
                                        RelativeLayout relativeLayout = (RelativeLayout) view;
                                        if (ViewBindings.findChildViewById(view, recyclerTipsId) != null) {
                                            if (ViewBindings.findChildViewById(view, txtNumberLikeId) != null) {
                                                if (ViewBindings.findChildViewById(view, txtNumberTipsId) != null) {
                                                    if (ViewBindings.findChildViewById(view, txtTitle1Id) != null) {
                                                        // Reached only when all eleven ids were found.
                                                        binding = FragmentLearningTipBinding.bind(view);
                                                    } else {
                                                        missingName = view.getResources().getResourceName(txtTitle1Id);
                                                        throw new NullPointerException("Missing required view with ID: ".concat(missingName));
                                                    }
                                                } else {
                                                    missingName = view.getResources().getResourceName(txtNumberTipsId);
                                                    throw new NullPointerException("Missing required view with ID: ".concat(missingName));
                                                }
                                            } else {
                                                missingName = view.getResources().getResourceName(txtNumberLikeId);
                                                throw new NullPointerException("Missing required view with ID: ".concat(missingName));
                                            }
                                        } else {
                                            missingName = view.getResources().getResourceName(recyclerTipsId);
                                            throw new NullPointerException("Missing required view with ID: ".concat(missingName));
                                        }
                                    } else {
                                        missingName = view.getResources().getResourceName(lineTitleId);
                                        throw new NullPointerException("Missing required view with ID: ".concat(missingName));
                                    }
                                } else {
                                    missingName = view.getResources().getResourceName(ivAvatarId);
                                    throw new NullPointerException("Missing required view with ID: ".concat(missingName));
                                }
                            } else {
                                missingName = view.getResources().getResourceName(imgBookId);
                                throw new NullPointerException("Missing required view with ID: ".concat(missingName));
                            }
                        } else {
                            missingName = view.getResources().getResourceName(cardTitleId);
                            throw new NullPointerException("Missing required view with ID: ".concat(missingName));
                        }
                    } else {
                        missingName = view.getResources().getResourceName(cardNumberId);
                        throw new NullPointerException("Missing required view with ID: ".concat(missingName));
                    }
                } else {
                    missingName = view.getResources().getResourceName(cardFavoriteId);
                    throw new NullPointerException("Missing required view with ID: ".concat(missingName));
                }
            } else {
                missingName = view.getResources().getResourceName(btnBackId);
                throw new NullPointerException("Missing required view with ID: ".concat(missingName));
            }
        } else {
            // Reuse the existing view: detach it from its previous parent first
            ViewParent parent = binding.getRoot().getParent();
            ViewGroup viewGroup = (ViewGroup) (parent instanceof ViewGroup ? (parent) : null);
            // An Android View can have only one parent, and adding a view that is still attached
            // throws IllegalStateException, so the root is removed from its old container before
            // it is returned.
            if (viewGroup != null) {
                viewGroup.removeView(binding.getRoot());
            }
        }
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The view can be handed back again by onCreateView, and this guard keeps adapters and
        // click handlers from being set up twice on it.
        if (isInitialized()) return;
        setInitialized(true);

        setNavController(Navigation.findNavController(view));
        // Moves the back button below the status bar by using the stored height as its top margin.
        // The cast assumes its parent is a RelativeLayout.
        if (getPreferenceHelper().getStatusBarHeight() > 0) {
            if (binding != null) {
                ImageView imageView = binding.btnBack;
                if (imageView != null) {
                    ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
                    if (layoutParams != null) {
                        ((RelativeLayout.LayoutParams)layoutParams).setMargins(0, getPreferenceHelper().getStatusBarHeight(), 0, 0);
                    }
                }
            }
        }

        // Nothing after this point runs when getContext() is null, but the margin above has already been
        // applied.
        if (getContext() == null)
            return;

        // Context.getDrawable(int) exists only from API 21, so below that the three cards keep
        // their layout backgrounds.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (binding != null) {
                CardView cardNumber = binding.cardNumber;
                if (cardNumber != null)
                    cardNumber.setBackground(requireContext().getDrawable(R.drawable.ic_asset));
            }

            if (binding != null) {
                FrameLayout cardFavorite = binding.cardFavorite;
                if (cardFavorite != null)
                    cardFavorite.setBackground(requireContext().getDrawable(R.drawable.bg_button_green_18_light));
            }

            if (binding != null) {
                FrameLayout cardTitle = binding.cardTitle;
                if (cardTitle != null)
                    cardTitle.setBackground(requireContext().getDrawable(R.drawable.bg_button_orange_18));
            }
        }

        if (binding != null) {
            // With nested scrolling off, the list does not take part in an outer scrolling
            // parent's scrolling.
            binding.recyclerTips.setHasFixedSize(true);
            binding.recyclerTips.setLayoutManager(new LinearLayoutManager(getContext()));
            binding.recyclerTips.setNestedScrollingEnabled(false);
            // The back button pops this destination through the controller obtained above.
            binding.btnBack.setOnClickListener(v -> getNavController().navigateUp());
        }
        // At night the page takes the night background, on which the tips read in their night colour
        // and the back button shows in white.
        if (binding != null && getPreferenceHelper().isNightMode()) {
            binding.getRoot().setBackgroundColor(getColorCompat(R.color.colorBackgroundLessonLock_Night));
            binding.btnBack.setColorFilter(getColorCompat(R.color.colorWhite));
        }


        // TypeToken keeps the generic List<TipObject> type at runtime, which erasure would
        // otherwise remove, so Gson builds TipObject elements.
        Type tipType = new TypeToken<List<TipObject>>() {}.getType();
        try {
            // On malformed JSON the exception is swallowed and tipList keeps its earlier value,
            // which is null on first setup. A null stored string also yields null.
            tipList = new Gson().fromJson(getPreferenceHelper().getTipListJson(), tipType);
        } catch (com.google.gson.JsonSyntaxException ignored) {
        }

        // Without a list, the counts, avatar and adapter are all left unset, and the recycler view
        // stays empty.
        if (tipList != null) {
            if (binding != null) {
                TextView txtNumberTips = binding.txtNumberTips;
                // The label is the list size followed by the new_tips text, for example 12 and
                // then that text.
                String text = tipList.size() + " " + requireContext().getString(R.string.new_tips);
                txtNumberTips.setText(text);

                TextView txtNumberLike = binding.txtNumberLike;
                String likeText = requireContext().getString(R.string.favorite) + " " + countFavorites(tipList);
                txtNumberLike.setText(likeText);

                CircleImageView ivAvatar = binding.ivAvatar;
                ivAvatar.setImageResource(R.mipmap.ic_launcher_round);
            }

            // Favorites first, then the rest
            ArrayList<TipObject> data = new ArrayList<>();
            if (tipList != null) {
                for (TipObject tip : tipList) {
                    if (Intrinsics.areEqual(tip.isFavorite(), true))
                        data.add(tip);
                }
            }
            if (tipList != null) {
                for (TipObject tip : tipList) {
                    if (Intrinsics.areEqual(tip.isFavorite(), false) || tip.isFavorite() == null)
                        data.add(tip);
                }
            }
            tipList = data;

            // The third argument tells the adapter the theme: 1 when night mode is on, 0
            // otherwise.
            adapter = new TipsAdapter(tipList, favoriteListener, getPreferenceHelper().isNightMode() ? 1 : 0);
            if (binding != null) {
                RecyclerView recyclerView = binding.recyclerTips;
                if (recyclerView != null)
                    recyclerView.setAdapter(adapter);
            }
        }
    }

    /**
     * Counts tips whose flag is exactly true; false and null are both skipped. The list must not
     * be null.
     */
    public final int countFavorites(List<TipObject> tips){
        int count = 0;
        for (TipObject tip: tips) {
            if (Intrinsics.areEqual(tip.isFavorite(), true))
                count++;

        }
        return count;
    }
}
