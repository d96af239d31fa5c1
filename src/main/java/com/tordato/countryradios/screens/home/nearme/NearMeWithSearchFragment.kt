/*
 * Sets up the header of the near-me search screen. It inflates a view binding, then wires the
 * header's settings, search and listing-type controls and passes the header to FSWrapper.unmask.
 * The binding exists only between onCreateView and onDestroyView, and the setup steps read it in
 * that window. Settings clicks go through gamesRepository and global navigation, search clicks go
 * to the activity view model, and listing-type picks go through a use case.
 */
package com.tordato.countryradios.screens.home.nearme

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.navigation.findNavController
import com.garlano.fullstory.FSWrapper
import com.garlano.ituner.MyApplication
import com.tordato.countryradios.CrNavGraphMainDirections
import com.tordato.countryradios.base.customviews.MainActivityDynamicHeader
import com.tordato.countryradios.databinding.CrFragmentNearMeWithSearchBinding
import com.tordato.countryradios.screens.common.usecases.listingtype.ChangeListingTypeUseCase
import com.tordato.countryradios.screens.common.usecases.listingtype.GetListingTypeUseCase
import com.tordato.countryradios.screens.common.usecases.listingtype.ListingType
import com.tordato.countryradios.screens.main.MainActivityViewModel

class NearMeWithSearchFragment: Fragment() {

    /**
     * Scoped to the activity, so the search click reaches the view model instance the activity
     * shares.
     */
    private val activityViewModel by activityViewModels<MainActivityViewModel>()

    /**
     * Lazy, so the application singleton is first read when the header is set up.
     */
    private val analyticsManager by lazy { MyApplication.getInstance().analyticsManager }
    private val gamesRepository by lazy { MyApplication.getInstance().gamesRepository }

    /**
     * Null outside the view lifecycle; onDestroyView clears it so the fragment keeps no views
     * after they are destroyed.
     */
    var binding: CrFragmentNearMeWithSearchBinding? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        this.binding = CrFragmentNearMeWithSearchBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onViewCreated(view: android.view.View, savedInstanceState: android.os.Bundle?) {
        initTopButtons()
        maskFullStoryElements()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    private fun initTopButtons(): MainActivityDynamicHeader {

        // The non-null assertion throws if this runs before onCreateView or after onDestroyView.
        val binding = binding!!
        val dynamicHeader = binding.dynamicHeader
        dynamicHeader.btnSettings.setOnClickListener {
            gamesRepository.registerPreferencesClick()
            dynamicHeader.findNavController().navigate(CrNavGraphMainDirections.actionGlobalToPreferences())
        }
        dynamicHeader.setOnSearchClickListener {
            activityViewModel.userClickedSearchBar()
        }

        // Listing type
        val listingType = dynamicHeader.listingType
        val changeListingType = ChangeListingTypeUseCase(requireActivity().application, analyticsManager)
        // The listener captures this single use case instance for every selection.
        listingType.setOnListTypeSelected { changeListingType.invoke(it) }
        val listType = GetListingTypeUseCase.invoke(requireActivity().application)
        // The stored type sets the toggle's first argument: GRID gives true, LIST gives false.
        listingType.setListType(
            when (listType) {
                ListingType.GRID -> true
                ListingType.LIST -> false
            }, false
        )

        return dynamicHeader
    }

    private fun maskFullStoryElements() {
        // Unlike initTopButtons, this returns quietly when no binding exists.
        val binding = binding ?: return
        val dynamicHeader = binding.dynamicHeader
        FSWrapper.unmask(dynamicHeader)
    }
}
