package com.alvavex.svenbenny.whitelabelapplication.libraryfolders

import androidx.fragment.app.Fragment
import com.alvavex.svenbenny.whitelabelapplication.R

/**
 * The library, with its issues in folder sections.
 */
class LibraryFolderSectionFragment : Fragment(R.layout.fragment_library_folder_section)
