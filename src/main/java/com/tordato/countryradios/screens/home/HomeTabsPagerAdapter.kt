/*
 * Feeds a ViewPager2 with one page per home tab. updateTabs swaps the whole list, and the item ids
 * come from each tab's type. That way a tab that only moves keeps its fragment, and one that
 * disappears has it dropped.
 */
package com.tordato.countryradios.screens.home

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.garlano.ituner.repositories.hometabs.HomeTabsRepository
import com.tordato.countryradios.screens.home.tabitem.HomeTabItemFragment
import com.tordato.countryradios.screens.home.tabitem.HomeTabItemType

/** The pages of the home tabs, one [HomeTabItemFragment] per tab, kept by tab type. */
class HomeTabsPagerAdapter(fragmentManager: FragmentManager, lifecycle: Lifecycle) :
    FragmentStateAdapter(fragmentManager, lifecycle) {
    private var tabs: List<HomeTabsRepository.Tab> = emptyList()

    /**
     * Replaces the whole list and redraws every page.
     */
    fun updateTabs(data: List<HomeTabsRepository.Tab>) {
        tabs = data
        notifyDataSetChanged()
    }

    fun getItemTitle(position: Int): CharSequence? = tabs.getOrNull(position)?.title

    fun getTabType(position: Int): String? = tabs.getOrNull(position)?.type

    /**
     * Gives -1 when no tab matches, as do the other find methods.
     */
    fun findTabWithType(type: String): Int = findTab { it.type == type }

    fun findFirstNonUserTab(): Int = findTab { !HomeTabItemType.isUserEntity(it.type) }

    fun findTab(predicate: (HomeTabsRepository.Tab) -> Boolean): Int = tabs.indexOfFirst(predicate)

    override fun getItemCount(): Int = tabs.size

    /**
     * The id comes from the type's hash, so two tabs with the same type would get the same id.
     */
    override fun getItemId(position: Int): Long = tabs[position].type.hashCode().toLong()

    /**
     * Must match getItemId, because FragmentStateAdapter uses it to decide which saved fragments
     * to keep.
     */
    override fun containsItem(itemId: Long): Boolean = tabs.any { it.type.hashCode().toLong() == itemId }

    override fun createFragment(position: Int): Fragment = HomeTabItemFragment.newInstance(tabs[position].type)
}
