package com.alvavex.svenbenny.whitelabelapplication.fragments

import androidx.fragment.app.Fragment
import com.alvavex.svenbenny.whitelabelapplication.R

/**
 * The Favorites screen: the issues marked as favourites.
 */
class FavoritesFragment : Fragment(R.layout.fragment_favorites)
