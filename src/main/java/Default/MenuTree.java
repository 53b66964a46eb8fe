/*
 * Menu nodes form a tree: each node knows its parent and owns children that setItems creates from
 * int names. A node tracks the selected child and indexShow, the first row of a six-row scrolling
 * window, and selNext and selPrev move the two together. Only select checks the disabled flag; the
 * stepping methods also land on disabled items.
 */
package Default;

public class MenuTree {
		private MenuTree parent;
		private MenuTree[] items;
		private int name;
		private byte selectedIndex;
		private boolean disabled;
		private int indexShow;
		private int visibleCount = 6;
		
		public  MenuTree(MenuTree par, int nm) {
			parent = par;
			name = (nm);
			disabled = false;
		}

		/**
		 * Selection restarts at 1, not 0, and indexShow is not reset. Methods that read items need
		 * setItems to have been called with a non-null array first.
		 */
		public void setItems(int[] itms) {
			items = null;
			selectedIndex = 1;
			if (itms != null) {
				items = new MenuTree[itms.length];
				for (int i = 0; i < items.length; i++) {
					items[i] = new MenuTree(this, itms[i]);
				}
			}
		}

		public void resetSelection() {
			selectedIndex = 1;
		}

		public void disableAllSubItems() {
			for (int i = 0; i < items.length; i++) {
				items[i].disable();
			}
		}

		public void disable() {
			disabled = true;
		}

		public void enable() {
			disabled = false;
		}

		public boolean isDisabled() {
			return disabled;
		}

		public int getSubItemsCount() {
			return items.length;
		}

		public MenuTree getItemByName(int nm) {
			for (int i = 0; i < items.length; i++) {
				if (items[i].getName() == nm) {
					return items[i];
				}
			}
			return null;
		}

		public int getName() {
			return name;
		}

		public MenuTree getParent() {
			return parent;
		}

		public int getSelectedIndex() {
			return selectedIndex;
		}
		public void setIndex(int index){
			selectedIndex=(byte)index;
		}

		public MenuTree getItem(int idx) {
			return items[idx];
		}

		public MenuTree getSelectedItem() {
			return items[selectedIndex];
		}

		public boolean isGetItem() {
			if (items == null) {
				return false;
			}
			return true;

		}

		public boolean isGetParent() {
			if (parent == null) {
				return false;
			}
			return true;

		}

		public boolean select(int idx) {
			if (idx < 0 || idx > items.length - 1 || items[idx].isDisabled()) {
				return false;
			}

			selectedIndex =(byte) idx;
			return true;
		}

		/**
		 * Simulates selTime wrapping steps from idx and returns where they end, then restores both
		 * the selection and the scroll position. For example, with 5 items, idx 3 and selTime 3,
		 * the steps go 4, then wrap to 0, then 1, so the result is 1.
		 */
		public int getSelNextLoop(byte idx,int selTime) {
			int tmpIdx = 0;
			byte tmp = selectedIndex;
			int tmpShow = indexShow;
			selectedIndex = idx;
			for (int i = 0; i < selTime; i++) {
				selNext(true);
			}
			tmpIdx = selectedIndex;
			selectedIndex = tmp;
			indexShow = tmpShow;
			return tmpIdx;

		}

		public void selNext(boolean loop) {
			selectedIndex++;
			
			
			
			// The window scrolls down once the selection passes its fourth row while rows remain
			// below it. For example, with 10 items and indexShow 0, moving from 3 to 4 gives 4 > 3
			// and 0+6 < 10, so indexShow becomes 1.
			if (selectedIndex < getSubItemsCount()) {
				// 限制范围

				if ((indexShow + visibleCount) < getSubItemsCount()
						&& selectedIndex > (indexShow + (visibleCount-1) - 2)) {

					indexShow++;
				}
			}

			if (selectedIndex >= getSubItemsCount()) {
				if (loop) {
					selectedIndex = 0;
					indexShow = 0;
					return;
				}
				selectedIndex = (byte)(getSubItemsCount() - 1);
			}

		}

		public int getSelPrevLoop(byte idx,int selTime) {
			int tmpIdx = 0;
			byte tmp = selectedIndex;
			int tmpShow = indexShow;
			selectedIndex = idx;
			for (int i = 0; i < selTime; i++) {
				selPrev(true);
			}
			tmpIdx = selectedIndex;
			selectedIndex = tmp;
			indexShow = tmpShow;
			return tmpIdx;
			
		}

		public void selPrev(boolean loop) {
			selectedIndex--;

			
			
			if (selectedIndex >= 0) {
				if (indexShow> 0) {
					if (selectedIndex < (indexShow + 2)) {
						indexShow--;
					}
				}

			}
			
			// Wrapping past the top jumps to the last item and shows the final full window; with
			// 10 items, indexShow becomes 4.
			if (selectedIndex < 0) {
				if (loop) {
					selectedIndex = (byte)(getSubItemsCount() - 1);
					indexShow = Math.max(0, getSubItemsCount() - visibleCount);
					return;
				}
				selectedIndex = 0;
			}

		}
		public int get_indexShow(){
			return  indexShow;
		}
		
		public int get_loopShow(){
			return  visibleCount;
		}
		
		public void release(){
			parent=null;
			for(int i=0; i<items.length; i++)
			{	
				items[i]=null;	
			}
		}
}
