package com.solrenor.ui.handicap;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.solrenor.CalculadorActivity;
import com.solrenor.FavoritosFragment;
import com.solrenor.JugadoresActivity;
import com.solrenor.Models.Configuration;
import com.solrenor.R;
import com.solrenor.ui.HomeNavigationBus;
import com.solrenor.ui.INavigableHomeFragment;

import io.reactivex.disposables.CompositeDisposable;
import io.realm.Realm;

/**
 * The Handicap tab: a surname search, the favourite players and, after a tap on one of them, that
 * player's page; back returns from the player's page to the favourites.
 */
public class HandicapPagerFragment extends Fragment implements INavigableHomeFragment {

    private final CompositeDisposable subscriptions = new CompositeDisposable();
    private View buscador;

    /**
     * Opens the calculator with the request's index, under the extra "index" as the original UI
     * passes it.
     */
    public static void openCalculator(Context context, HandicapBus.CalculatorRequest request) {
        Intent intent = new Intent(context, CalculadorActivity.class);
        intent.putExtra("index", request.indexActual);
        context.startActivity(intent);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_handicap, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        buscador = view.findViewById(R.id.handicap_buscador);
        EditText apellido = view.findViewById(R.id.handicap_apellido);
        view.findViewById(R.id.handicap_buscar).setOnClickListener(v -> search(apellido.getText().toString()));
        apellido.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId != EditorInfo.IME_ACTION_SEARCH) {
                return false;
            }
            search(apellido.getText().toString());
            return true;
        });

        // The child fragment manager keeps the page shown when the view is rebuilt.
        if (getChildFragmentManager().findFragmentById(R.id.handicap_contenido) == null) {
            getChildFragmentManager().beginTransaction().add(R.id.handicap_contenido, new FavoritosFragment()).commit();
        } else {
            buscador.setVisibility(canGoBack() ? View.GONE : View.VISIBLE);
        }

        subscriptions.add(HandicapBus.getPlayerClicks().subscribe(this::showPlayer));
        // Only while this tab is in front: a player page opened in its own activity opens the
        // calculator itself.
        subscriptions.add(HandicapBus.getCalculatorClicks().subscribe(request -> {
            if (isResumed()) {
                openCalculator(getActivity(), request);
            }
        }));
    }

    /** Home's pager says when this tab is shown; the favourites list refreshes then, as it expects. */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Fragment page = isAdded() ? getChildFragmentManager().findFragmentById(R.id.handicap_contenido) : null;
        if (page != null) {
            page.setUserVisibleHint(isVisibleToUser);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        subscriptions.clear();
    }

    private void search(String apellido) {
        Intent intent = new Intent(getActivity(), JugadoresActivity.class);
        intent.putExtra("apellido", apellido.trim());
        startActivity(intent);
    }

    /**
     * Shows the player's page, the AR revision when the configured handicap mode is "ar", with the
     * request stored under the "player" argument those pages read.
     */
    private void showPlayer(HandicapBus.PlayerRequest request) {
        Realm realm = Realm.getDefaultInstance();
        Configuration configuration = realm.where(Configuration.class).findFirst();
        boolean ar = "ar".equalsIgnoreCase(configuration.getModo_handicap());
        realm.close();
        Fragment page = ar ? ArPlayerRevisionFragment.newInstance() : FullPlayerFragment.newInstance();
        page.getArguments().putSerializable("player", request);
        show(page);
        HomeNavigationBus.publishNavigateDown(HomeNavigationBus.Section.Handicap, null);
    }

    private void show(Fragment page) {
        getChildFragmentManager().beginTransaction().replace(R.id.handicap_contenido, page).commitNow();
        buscador.setVisibility(page instanceof FavoritosFragment ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean handleBack() {
        if (!canGoBack()) {
            return false;
        }
        show(new FavoritosFragment());
        return true;
    }

    @Override
    public boolean canGoBack() {
        Fragment page = getChildFragmentManager().findFragmentById(R.id.handicap_contenido);
        return page != null && !(page instanceof FavoritosFragment);
    }
}
