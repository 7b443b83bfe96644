/*
 * Setup screen for a scored match. onCreate fills the player count spinner, the photo spinner, the
 * name field and the match point field from the SettingsStore named "hurray". It attaches
 * selection listeners to both spinners and gives the play button to PlayMatchClickListener.
 */
package com.cat.mycards;

import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import java.util.ArrayList;

public class PlayMatch extends BaseActivity
{
	private Spinner playerCountSpinner;

	private Button playButton;

	EditText nameInput;

	private Spinner photoSpinner;

	private PhotoAdapter photoAdapter;

	EditText matchPointInput;

	PlayerCountListener playerCountListener;

	PhotoListener photoListener;

	private ArrayList photoNumbers;

	final PlayMatch self()
	{
		return this;
	}

	SettingsStore settings;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_match);

		settings = new SettingsStore(getApplicationContext(), "hurray");

		playerCountSpinner = findViewById(R.id.playerCount);

		playButton = findViewById(R.id.play);

		nameInput = findViewById(R.id.name);

		photoSpinner = findViewById(R.id.photo);

		matchPointInput = findViewById(R.id.matchpoint);

		// Spinner positions start at a count of 2, so a stored count of 4 selects position 2. The
		// listener receives the same starting position.
		playerCountSpinner.setSelection(settings.getPlayerCount() - 2);

		playerCountListener = new PlayerCountListener(this, settings.getPlayerCount() - 2);

		playerCountSpinner.setOnItemSelectedListener(playerCountListener);

		photoNumbers = new ArrayList(10);

		// The list holds photo ids 1 to 10, and stored id n maps to spinner position n - 1.
		for (int i = 0; i < 10; i++)
		{
			photoNumbers.add(new Integer(i + 1));
		}

		photoAdapter = new PhotoAdapter(this, R.layout.photo, photoNumbers);

		photoSpinner.setAdapter(photoAdapter);

		photoSpinner.setSelection(settings.getPhotoId() - 1);

		photoListener = new PhotoListener(this, settings.getPhotoId() - 1);

		photoSpinner.setOnItemSelectedListener(photoListener);

		nameInput.setText(settings.getPlayerName());

		// Restores the stored match point so a later match starts with the last value entered.
		matchPointInput.setText(settings.getMatchPoint());

		playButton.setOnClickListener(new PlayMatchClickListener(this));
	}
}
