/*
 * Declares the game's launcher activity, which takes all its behaviour from IntegrationActivity
 * unchanged.
 */
package com.telvinix.MountainCrime;

import com.telvinix.integrationactivity.IntegrationActivity;

public class MainActivity extends IntegrationActivity
{
}
