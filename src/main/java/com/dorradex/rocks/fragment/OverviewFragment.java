/*
 * Builds the overview screen for a two-player match from the host activity's game. On view
 * creation it sums each player's round scores and fills four round cards. It also sets the header,
 * status text and buttons from the game's status and turn, then starts the entry animations and at
 * most one intro hint. onStart measures the first round card and, if it is shorter than 80dp,
 * moves all cards into a scroll view once. Click handlers open the game, ranking, stats or round
 * history screens. The attack button opens an AttackDialog, which is reopened after a state
 * restore and told through EventBus when an ad offer completes.
 */
package com.dorradex.rocks.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.github.florent37.viewanimator.ViewAnimator;
import com.dorradex.rocks.R;
import com.dorradex.rocks.RankingActivity;
import com.dorradex.rocks.RoundHistoryActivity;
import com.dorradex.rocks.StatsActivity;
import com.dorradex.rocks.api.model.Game;
import com.dorradex.rocks.api.model.Player;
import com.dorradex.rocks.api.model.PlayerData;
import com.dorradex.rocks.dialog.AttackDialog;
import com.dorradex.rocks.helper.AdEvents;
import com.dorradex.rocks.helper.AppSetup;
import com.dorradex.rocks.helper.Category;
import com.dorradex.rocks.helper.UiHelper;
import com.dorradex.rocks.helper.ViewUtils;
import com.dorradex.rocks.view.FancyButton;
import com.dorradex.rocks.view.IntroView;
import com.dorradex.rocks.view.PieChart;
import com.dorradex.rocks.view.ProfileImage;

import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Reads all game data through gameActivity; every handler below assumes onCreateView found a game
 * there.
 */
public class OverviewFragment extends BaseGameFragment {

  /**
   * Takes no arguments, because everything shown comes from the host activity's game.
   */
  public static OverviewFragment newInstance() {
    return new OverviewFragment();
  }

  @BindView(R.id.p1_name) public TextView p1Name;
  @BindView(R.id.p1_points) public TextView p1Points;
  @BindView(R.id.p1_profile) public ProfileImage p1Profile;
  @BindView(R.id.p2_name) public TextView p2Name;
  @BindView(R.id.p2_points) public TextView p2Points;
  @BindView(R.id.p2_profile) public ProfileImage p2Profile;
  @BindView(R.id.play) public FancyButton play;
  @BindView(R.id.attack) public FancyButton attack;
  @BindView(R.id.status_text) public TextView statusText;
  @BindView(R.id.language_wrapper) public View languageWrapper;
  @BindView(R.id.flag) public ImageView flag;

  @BindView(R.id.attack_wrapper) public View attackWrapper;
  @BindView(R.id.game_over_content) public View gameOverContent;

  /**
   * The four round cards in order round_1 to round_4; stays null when onCreateView found no game,
   * which onStart checks before measuring.
   */
  private View[] roundViews;
  /**
   * First two entries of sortedPlayers(); kept so click handlers and updateAttackEnabled can use
   * them after onCreateView.
   */
  private Player firstPlayer;
  /**
   * Null while there is no opponent, which disables attack and lets the profile click invite
   * someone in WhatsApp mode.
   */
  private Player secondPlayer;
  private AttackDialog attackDialog;
  /**
   * Set on the first wrap so that a later onStart does not move the cards a second time.
   */
  private boolean roundsWrapped = false;

  /**
   * The host activity's game drives every view set here, so this is the only place the screen is
   * filled.
   */
  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    setRetainInstance(false);
    View v = inflater.inflate(R.layout.fragment_game_overrview, container, false);
    ButterKnife.bind(this, v);

    // Without a live activity and a game, the inflated view is returned unfilled and roundViews
    // stays null.
    if (gameActivity != null && !gameActivity.destroyed && gameActivity.game != null) {
      AppSetup.Storage.markGameOpened(gameActivity.game.gameId);
      roundViews = new View[] { v.findViewById(R.id.round_1), v.findViewById(R.id.round_2), v.findViewById(R.id.round_3), v.findViewById(R.id.round_4) };

      final List<Player> players = gameActivity.sortedPlayers();
      // sortedPlayers may return fewer than two players; a missing slot becomes null and gets
      // placeholder views below.
      final Player p1 = players.size() > 0 ? players.get(0) : null;
      final Player p2 = players.size() > 1 ? players.get(1) : null;
      int p1PointsInt = 0;
      int p2PointsInt = 0;
      firstPlayer = p1;
      secondPlayer = p2;

      // Always fills four cards even when the game has fewer rounds; indexes past rounds.length
      // get null data and add nothing, so with two rounds scored 120 and 80 the header shows 200.
      for (int i = 0; i < 4; i++) {
        PlayerData p1Data = null;
        PlayerData p2Data = null;
        if (i < gameActivity.game.rounds.length) {
          if (p1 != null) {
            p1Data = gameActivity.game.rounds[i].playerData.get(p1.playerId);
            p1PointsInt += p1Data != null ? p1Data.totalScore() : 0;
          }
          if (p2 != null) {
            p2Data = gameActivity.game.rounds[i].playerData.get(p2.playerId);
            p2PointsInt += p2Data != null ? p2Data.totalScore() : 0;
          }
        }
        // A card counts as set when its index is at most currentRound: with currentRound 1, cards
        // 0 and 1 are filled and cards 2 and 3 show only their round number.
        bindRound(i, i <= gameActivity.game.currentRound, p1Data, p2Data);
        // Hidden here so the bounce-in animation at the end can reveal it.
        roundViews[i].setAlpha(0F);
      }

      if (p1 != null) {
        p1Name.setText(p1.displayName());
        p1Profile.setUser(p1);
        p1Points.setText(String.valueOf(p1PointsInt));
      } else {
        p1Points.setText("0");
      }

      if (p2 != null) {
        p2Name.setText(p2.displayName());
        p2Profile.setUser(p2);
        p2Points.setText(String.valueOf(p2PointsInt));
      } else {
        p2Points.setText("0");
        // Only WhatsApp and random modes get a placeholder for the missing opponent; other modes
        // keep the layout defaults.
        Game.GameMode mode = gameActivity.game.getMode();
        if (mode == Game.GameMode.WHATSAPP) {
          p2Profile.setImageResource(R.drawable.add_button);
          p2Name.setText(R.string.invite);
        } else if (mode == Game.GameMode.RANDOM) {
          p2Profile.setImageResource(R.drawable.wait_button);
          p2Name.setText(R.string.wait_random_player);
        }
      }

      // The lower score is dimmed to semi-transparent white; on a tie both stay fully white.
      p1Points.setTextColor(p1PointsInt < p2PointsInt ? 0x88FFFFFF : Color.WHITE);
      p2Points.setTextColor(p1PointsInt > p2PointsInt ? 0x88FFFFFF : Color.WHITE);

      // A finished game with deleteContext set ended by a decline or a surrender, so the attack
      // button is hidden; otherwise the game-over content replaces the attack area.
      if (gameActivity.game.getStatus() == Game.GameStatus.OVER) {
        play.setVisibility(View.GONE);

        if (gameActivity.game.deleteContext != null) {
          attack.setVisibility(View.GONE);

          if (gameActivity.game.deleteContext.equalsIgnoreCase("declined")) {
            statusText.setText(R.string.request_declined);
          } else {
            // Unless it is "declined", deleteContext holds the id of the player who gave up,
            // compared with the first player to pick the wording.
            statusText.setText(p1 != null && p1.playerId.equals(gameActivity.game.deleteContext) ? R.string.you_gave_up : R.string.opponent_gave_up);
          }

        } else {
          attackWrapper.setVisibility(View.GONE);
          gameOverContent.setVisibility(View.VISIBLE);
        }
      } else {
        if (gameActivity.game.yourTurn) {
          attackWrapper.setVisibility(View.GONE);
          play.setVisibility(View.VISIBLE);
        } else {
          attackWrapper.setVisibility(View.VISIBLE);
          play.setVisibility(View.GONE);

          // timeToLive is divided by 60 and the result split into hours and minutes: 5400 gives
          // 90, shown as 1 hour 30 minutes.
          int time = gameActivity.game.timeToLive / 60;
          int hours = time / 60;
          int minutes = time % 60;

          statusText.setText(getString(R.string.opponent_time_left, hours, minutes));
        }
      }

      // The attack button keeps taking clicks while it looks disabled, so attack() can show a
      // toast explaining why.
      attack.setOnlyRenderEnabledState(true);
      updateAttackEnabled();

      // Runs after updateAttackEnabled so a waiting game disables both buttons whatever canAttack
      // says.
      if (gameActivity.game.getStatus() == Game.GameStatus.WAITING) {
        play.setEnabled(false);
        attack.setEnabled(false);
      }

      if (gameActivity.game.getMode() == Game.GameMode.FRIENDS && !gameActivity.game.accepted) {
        p2Profile.setGrayFilter(true);
      }

      // Created with p2, which may be null when there is no opponent yet.
      attackDialog = new AttackDialog(OverviewFragment.this, gameActivity, p2);

      // onSaveInstanceState writes this key only while the dialog was open, so the dialog comes
      // back after recreation.
      if (savedInstanceState != null && savedInstanceState.containsKey("watchedVideo")) {
        attackDialog.show();
      }

      if (!ViewUtils.isEmpty(gameActivity.game.language)) {
        flag.setImageResource(UiHelper.getFlagResource(gameActivity.game.language));
        languageWrapper.setVisibility(View.VISIBLE);
      }

      // At most one hint shows: the round history hint when there is more than one round and it
      // has not been seen, otherwise the attack hint when attacking is possible and it is not your
      // turn.
      if (gameActivity.game.rounds != null && gameActivity.game.rounds.length > 1 && !IntroView.isShown("eng_history")) {
        new IntroView.Builder(gameActivity)
            .setPreferenceKey("eng_history")
            .addRectTarget(roundViews[0])
            .setTitle(R.string.engagement_2_title)
            .setDescription(R.string.engagement_2_desc)
            .setDelay(200L)
            .show();
      } else if (gameActivity.game.canAttack && !gameActivity.game.yourTurn) {
        new IntroView.Builder(gameActivity)
            .setPreferenceKey("eng_attack")
            .addCircleTarget(attack)
            .setTitle(R.string.engagement_1_title)
            .setDescription(R.string.engagement_1_desc)
            .setTargetRadius("12dp")
            .setHeroVisible(false)
            .setDelay(400L)
            .show();
      }

      // animate
      ViewAnimator.animate(new View[] { v.findViewById(R.id.score_wrapper) })
          .translationY(-500F, 0F)
          .duration(400L)
          .alpha(1F)
          .start();

      // languageWrapper fades in even when it stays GONE for games without a language.
      ViewAnimator.animate(new View[] { languageWrapper })
          .alpha(0F, 1F)
          .duration(400L)
          .start();

      ViewAnimator.animate(new View[] { p1Profile, p1Name })
          .translationX(-750F, 0F)
          .duration(550L)
          .alpha(1F)
          .start();

      ViewAnimator.animate(new View[] { p2Profile, p2Name })
          .translationX(750F, 0F)
          .duration(550L)
          .alpha(1F)
          .start();

      // Staggers the cards by 150ms from 450ms, so they appear at 450, 600, 750 and 900ms.
      int index = 0;
      for (View round : roundViews) {
        ViewAnimator.animate(new View[] { round })
            .bounceIn()
            .duration(350L)
            .startDelay(450 + index * 150)
            .start();
        index++;
      }

      // Hidden first, then slides up and fades in after 750ms, while the round cards are still
      // bouncing in.
      View buttonWrapper = v.findViewById(R.id.button_wrapper);
      buttonWrapper.setAlpha(0F);
      ViewAnimator.animate(new View[] { buttonWrapper })
          .translationY(200F, 0F)
          .alpha(1F)
          .duration(400L)
          .startDelay(750L)
          .start();
    }
    return v;
  }

  @Override public void onStart() {
    super.onStart();

    // Compares the first card's measured height in pixels with 80dp converted for this screen;
    // smaller cards are moved into a scroll view.
    if (roundViews != null && roundViews.length > 0 && roundViews[0].getHeight() < ViewUtils.parseDimension("80dp", getResources().getDisplayMetrics())) {
      wrapRoundsInScroll();
    }
  }

  /**
   * Moves the round views into a scroll view so they stay usable when they don't fit on the screen.
   */
  private void wrapRoundsInScroll() {
    // Sets the flag before any views move, so a second call returns at once.
    if (!roundsWrapped) roundsWrapped = true;
    else return;

    // Assumes all four cards share the first card's LinearLayout parent; they are removed first
    // because Android refuses to add a view that still has a parent.
    LinearLayout parent = (LinearLayout) roundViews[0].getParent();
    for (View roundView : roundViews) {
      parent.removeView(roundView);
    }

    ScrollView wrapper = new ScrollView(getContext());
    // Zero height with weight 4 lets the scroll view take the share of the parent's space that the
    // cards' weights had.
    wrapper.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 4F));
    LinearLayout lin = new LinearLayout(getContext());
    lin.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    lin.setOrientation(LinearLayout.VERTICAL);
    wrapper.addView(lin);

    for (View roundView : roundViews) {
      LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) roundView.getLayoutParams();
      // Inside the scroll view each card drops its weight and wraps its content, so the cards
      // stack at their natural height.
      params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
      params.weight = 0F;
      roundView.setLayoutParams(params);
      lin.addView(roundView);
    }

    // addView appends, so the scroll view lands after any children still left in the parent.
    parent.addView(wrapper);
  }

  /**
   * Shows only the round number for a round not yet set or past the game's rounds; a set round
   * whose category id Category.fromId does not recognise keeps the card's layout defaults.
   */
  private void bindRound(int i, boolean isSet, PlayerData p1Data, PlayerData p2Data) {
    if (isSet && i < gameActivity.game.rounds.length) {
      Category category = Category.fromId(gameActivity.game.rounds[i].category);
      if (category != null) {
        roundViews[i].findViewById(R.id.big_round_label).setVisibility(View.GONE);
        roundViews[i].findViewById(R.id.wrapper).setVisibility(View.VISIBLE);
        ((TextView) roundViews[i].findViewById(R.id.round_label)).setText(getString(R.string.round_x, (i + 1)));

        ((TextView) roundViews[i].findViewById(R.id.round_name)).setText(getString(category.nameRes));
        ((ImageView) roundViews[i].findViewById(R.id.round_icon)).setImageResource(category.iconRes);

        PieChart p1t1 = null;
        PieChart p1t2 = null;
        PieChart p1t3 = null;
        PieChart p2t1 = null;
        PieChart p2t2 = null;
        PieChart p2t3 = null;

        // Each time is scaled against 30 into a percentage, so 15 shows as a 50% pie; without data
        // the card reads "waiting" until the game is over, then 0 points.
        if (p1Data != null) {
          p1t1 = (PieChart) roundViews[i].findViewById(R.id.p1_time1);
          p1t1.setProgress((p1Data.times[0] / 30f) * 100);
          p1t2 = (PieChart) roundViews[i].findViewById(R.id.p1_time2);
          p1t2.setProgress((p1Data.times[1] / 30f) * 100);
          p1t3 = (PieChart) roundViews[i].findViewById(R.id.p1_time3);
          p1t3.setProgress((p1Data.times[2] / 30f) * 100);

          ((TextView) roundViews[i].findViewById(R.id.p1_points)).setText(getString(R.string.x_points, p1Data.totalScore()));
        } else if (gameActivity.game.getStatus() != Game.GameStatus.OVER) {
          ((TextView) roundViews[i].findViewById(R.id.p1_points)).setText(getString(R.string.waiting));
        } else {
          ((TextView) roundViews[i].findViewById(R.id.p1_points)).setText(getString(R.string.x_points, 0));
        }

        if (p2Data != null) {
          p2t1 = (PieChart) roundViews[i].findViewById(R.id.p2_time1);
          p2t1.setProgress((p2Data.times[0] / 30f) * 100);
          p2t2 = (PieChart) roundViews[i].findViewById(R.id.p2_time2);
          p2t2.setProgress((p2Data.times[1] / 30f) * 100);
          p2t3 = (PieChart) roundViews[i].findViewById(R.id.p2_time3);
          p2t3.setProgress((p2Data.times[2] / 30f) * 100);

          ((TextView) roundViews[i].findViewById(R.id.p2_points)).setText(getString(R.string.x_points, p2Data.totalScore()));
        } else if (gameActivity.game.getStatus() != Game.GameStatus.OVER) {
          ((TextView) roundViews[i].findViewById(R.id.p2_points)).setText(getString(R.string.waiting));
        } else {
          ((TextView) roundViews[i].findViewById(R.id.p2_points)).setText(getString(R.string.x_points, 0));
        }

        // Colours are compared only when both players have data: the smaller time is green and the
        // larger red, a tie makes both red, and the border is white when that answer's jokers flag
        // is set, gold otherwise.
        if (p1t1 != null && p2t1 != null) {
          p1t1.setColors(UiHelper.getColor(p1Data.times[0] < p2Data.times[0] ? R.color.greenPrimary : R.color.redPrimary), 0);
          p2t1.setColors(UiHelper.getColor(p1Data.times[0] > p2Data.times[0] ? R.color.greenPrimary : R.color.redPrimary), 0);
          p1t1.setBorderColor(p1Data.jokers[0] ? Color.WHITE : 0xFFFFD700);
          p2t1.setBorderColor(p2Data.jokers[0] ? Color.WHITE : 0xFFFFD700);
        }
        if (p1t2 != null && p2t2 != null) {
          p1t2.setColors(UiHelper.getColor(p1Data.times[1] < p2Data.times[1] ? R.color.greenPrimary : R.color.redPrimary), 0);
          p2t2.setColors(UiHelper.getColor(p1Data.times[1] > p2Data.times[1] ? R.color.greenPrimary : R.color.redPrimary), 0);
          p1t2.setBorderColor(p1Data.jokers[1] ? Color.WHITE : 0xFFFFD700);
          p2t2.setBorderColor(p2Data.jokers[1] ? Color.WHITE : 0xFFFFD700);
        }
        if (p1t3 != null && p2t3 != null) {
          p1t3.setColors(UiHelper.getColor(p1Data.times[2] < p2Data.times[2] ? R.color.greenPrimary : R.color.redPrimary), 0);
          p2t3.setColors(UiHelper.getColor(p1Data.times[2] > p2Data.times[2] ? R.color.greenPrimary : R.color.redPrimary), 0);
          p1t3.setBorderColor(p1Data.jokers[2] ? Color.WHITE : 0xFFFFD700);
          p2t3.setBorderColor(p2Data.jokers[2] ? Color.WHITE : 0xFFFFD700);
        }
      }
    } else {
      ((TextView) roundViews[i].findViewById(R.id.big_round_label)).setText(getString(R.string.round_x, (i + 1)));
    }
  }

  /**
   * Sets startGame before switching screens so the activity knows the switch should start play.
   */
  @OnClick(R.id.play) public void play() {
    gameActivity.startGame = true;
    gameActivity.showGameScreen(true);
  }

  /**
   * The two checks are independent; a friends game not yet accepted shows the toast whether or not
   * an opponent exists.
   */
  @OnClick(R.id.p2_profile) public void clickProfile2() {
    if (secondPlayer == null && gameActivity.game.getMode() == Game.GameMode.WHATSAPP) gameActivity.shareGame();
    if (gameActivity.game.getMode() == Game.GameMode.FRIENDS && !gameActivity.game.accepted) showNotAcceptedToast();
  }

  /**
   * getEnabledState follows setEnabled even though the button still takes clicks; attack is
   * recomputed before the dialog opens, and a disabled click explains itself with one of two
   * toasts.
   */
  @OnClick(R.id.attack) public void attack() {
    if (attack.getEnabledState()) {
      updateAttackEnabled();
      attackDialog.show();
    } else {
      if (!gameActivity.game.accepted) showNotAcceptedToast();
      else Toast.makeText(getContext(), R.string.attack_blocked, Toast.LENGTH_SHORT).show();
    }
  }

  private void showNotAcceptedToast() {
    Toast.makeText(getContext(), R.string.opponent_not_accepted, Toast.LENGTH_SHORT).show();
  }

  @OnClick(R.id.to_ranking) public void goToRanking() {
    startActivity(new Intent(getContext(), RankingActivity.class));
  }

  @OnClick(R.id.to_stats) public void goToStats() {
    startActivity(new Intent(getContext(), StatsActivity.class));
  }

  /**
   * Opens the history only for a card that is set, whose round exists, and in which the first
   * player has data; other clicks do nothing.
   */
  @OnClick({R.id.round_1, R.id.round_2, R.id.round_3, R.id.round_4}) public void onRoundClick(View clickedView) {
    int index = Arrays.asList(roundViews).indexOf(clickedView);
    if (index != -1 && index <= gameActivity.game.currentRound && index < gameActivity.game.rounds.length && (index >= gameActivity.game.rounds.length || gameActivity.game.rounds[index].playerData.get(firstPlayer.playerId) != null)) {
      Intent intent = new Intent(getContext(), RoundHistoryActivity.class);
      intent.putExtra("extra_gameID", gameActivity.game.gameId);
      intent.putExtra("extra_roundIndex", index);
      startActivity(intent);
    }
  }

  @Override public void onResume() {
    super.onResume();
    // The check keeps repeated resumes from registering twice; the fragment stays registered while
    // paused and stopped.
    if (!EventBus.getDefault().isRegistered(this)) {
      EventBus.getDefault().register(this);
    }
  }

  /**
   * Unregistering in onDestroy pairs with the onResume registration and ends event delivery.
   */
  @Override public void onDestroy() {
    super.onDestroy();
    if (EventBus.getDefault().isRegistered(this)) {
      EventBus.getDefault().unregister(this);
    }
  }

  /**
   * Only OFFER_COMPLETE is handled, and it acts only when the event value is true and the attack
   * dialog is open.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onMessage(AdEvents.AdEvent event) {
    switch (event.type) {
      case OFFER_COMPLETE:
        if (event.value && attackDialog.isShowing()) {
          attackDialog.issueDistract(true);
        }
        break;
    }
  }

  /**
   * Leaves the key out when the dialog is closed, so a restored fragment does not open it.
   */
  @Override public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // Only an open attack dialog is opened again.
    if (attackDialog != null && attackDialog.isShowing())
      outState.putBoolean("watchedVideo", true);
  }

  /**
   * Attack needs the game's permission and an opponent; the WAITING check in onCreateView may
   * disable it again afterwards.
   */
  public void updateAttackEnabled() {
    attack.setEnabled(gameActivity.game.canAttack && secondPlayer != null);
  }
}
