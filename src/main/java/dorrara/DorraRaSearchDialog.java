/*
 * A modal people-search dialog. It collects an email, a first name and a last name, rejects fields
 * that hold forbidden characters, and runs the query on a SearchThread while the inputs are
 * locked. The shared `searching` flag ties it together: startSearch flips it to start or stop a
 * thread, and updateControls reads it to lock or unlock the fields, sort buttons, result list and
 * Add button, and to swap the Search/Stop caption. The results in searchResult are sorted in place
 * when a sort radio button is selected and reloaded into listModel. The selected result's contact
 * can then be added to the owner's stored contact list.
 */
package dorrara;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;

public class DorraRaSearchDialog extends JDialog {
  /**
   * The owner window. Used for the online check, the server messenger's socket, the contact list
   * model and handing focus back on hide.
   */
  DorraRa dorraRa;
  /**
   * Serves both as the JList's data model (set in initComponents) and as its cell renderer (set in
   * the constructor); loadSearchResults refills it after every sort.
   */
  SearchResultListModel listModel;
  /**
   * The thread for the running search; it is set to null again when a search is stopped through
   * startSearch.
   */
  private SearchThread searchThread;
  /**
   * The raw result rows. sortResult reorders this same Vector in place, and the sort handlers then
   * reload it into listModel. It is package-private, so other classes in the package can reach it.
   */
  Vector searchResult;
  /**
   * True from the moment startSearch launches a thread until a later startSearch call stops it;
   * updateControls turns this one flag into the enabled state of every control.
   */
  boolean searching;
  /**
   * Records the focus owner at the start of every startSearch call, before it checks whether it is
   * starting or stopping.
   */
  Component inFocus;
  private final String invalidEmail = "!\"#$%&\'()*,/:;<=>?[\\]^{|}~` "; // no
                                                                           // "@" +.
  private final String invalidExt = "@+.0123456789";
  private JButton buttonAdd;
  private JButton buttonClose;
  private ButtonGroup buttonGroup1;
  private JButton buttonSearch;
  private JPanel jPanel1;
  private JLabel labelEmail;
  private JLabel labelFirstName;
  private JLabel labelLastName;
  private JLabel labelSort;
  private JEditorPane memoPane;
  private JProgressBar progressBarSearch;
  private JScrollPane scrollPaneMemo;
  JScrollPane scrollPaneResults;
  JList searchResultList;
  private JRadioButton sortByEmail;
  JRadioButton sortByFirstName;
  JRadioButton sortByLastName;
  private JTextField textFieldEmail;
  private JTextField textFieldFirstName;
  private JTextField textFieldLastName;

  /**
   * The dialog is modal on its DorraRa owner, so while it is shown the owner window takes no input
   * until hideDialog hides it again.
   */
  public DorraRaSearchDialog(DorraRa parent) {
    super(parent, true);
    dorraRa = parent;
    listModel = new SearchResultListModel();
    searching = false;
    // Must run first: searchResultList, scrollPaneResults and the final pack() size all come from
    // initComponents, and the lines below read them.
    initComponents();
    searchResultList.setCellRenderer(listModel);
    System.out.println("size=" + getSize());
    System.out.println("scrollPaneResults=" + scrollPaneResults.getSize());
    // Centering relies on the size pack() gave the dialog at the end of initComponents, so it must
    // come after that call.
    setLocation(MediaUtils.centerLocation(dorraRa, this));

  }

  /**
   * Scans the characters of `chars` in order and stops at the first one found anywhere in `text`.
   * An empty `chars` or an empty `text` gives false, so blank fields always pass validation.
   */
  private boolean containsAnyChar(String text, String chars) {
    char[] charArray = chars.toCharArray();
    for (int i = 0; i < charArray.length; i++)
      if (text.indexOf(charArray[i]) >= 0)
        return true;
    return false;
  }

  /**
   * Hides instead of disposing, so the same instance keeps its typed parameters and results for
   * the next time it is shown. Focus then goes back to the owner.
   */
  private void hideDialog() {
    setVisible(false);
    if (dorraRa != null)
      this.dorraRa.requestFocus();
  }

  /**
   * Builds every widget, then lays them out with two GroupLayouts: one inside the "Search
   * Parameters" panel and one for the dialog's content pane.
   */
  private void initComponents() {
    this.buttonGroup1 = new ButtonGroup();
    this.jPanel1 = new JPanel();
    this.labelEmail = new JLabel();
    this.labelFirstName = new JLabel();
    this.labelLastName = new JLabel();
    this.textFieldEmail = new JTextField();
    this.textFieldFirstName = new JTextField();
    this.textFieldLastName = new JTextField();
    this.scrollPaneMemo = new JScrollPane();
    this.memoPane = new JEditorPane();
    // These UIManager defaults are global and apply to progress bars created after this point,
    // which is why they are set just before progressBarSearch is built.
    UIManager.put("ProgressBar.background", new Color(230, 230, 230));
    UIManager.put("ProgressBar.foreground", new Color(150, 150, 150));
    UIManager.put("ProgressBar.selectionBackground", getForeground());
    UIManager.put("ProgressBar.selectionForeground", new Color(230, 230, 230));
    this.progressBarSearch = new JProgressBar();
    this.progressBarSearch.setString("Searching ...");
    this.progressBarSearch.setStringPainted(true);
    // The bar is indeterminate with a fixed caption because a search reports no measurable
    // progress. It starts hidden, and updateControls shows it only while `searching` is true.
    this.progressBarSearch.setIndeterminate(true);
    this.progressBarSearch.setVisible(false);
    this.buttonSearch = new JButton();
    this.buttonClose = new JButton();
    this.scrollPaneResults = new JScrollPane();
    this.searchResultList = new JList();
    this.labelSort = new JLabel();
    this.sortByEmail = new JRadioButton();
    this.sortByFirstName = new JRadioButton();
    this.sortByLastName = new JRadioButton();
    this.buttonAdd = new JButton();
    // The window's close button is handled only by the listener below,
    // which ignores it during a search.
    setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
    setTitle("People Search");
    // Not resizable: both layouts are built from the fixed and preferred sizes set below.
    setResizable(false);
    addWindowListener(new SearchWindowCloseListener(this));
    this.jPanel1.setBorder(BorderFactory.createTitledBorder(null,
        "Search Parameters", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 1, 11)));
    // The labels line up against their text fields.
    this.labelEmail.setHorizontalAlignment(SwingConstants.RIGHT);
    this.labelEmail.setText("Email:");
    this.labelFirstName.setHorizontalAlignment(SwingConstants.RIGHT);
    this.labelFirstName.setText("First Name:");
    this.labelLastName.setHorizontalAlignment(SwingConstants.RIGHT);
    this.labelLastName.setText("Last Name:");
    this.textFieldEmail.setFont(new Font("Tahoma", 1, 11));
    this.textFieldEmail.setForeground(new Color(0, 51, 204));
    // The width can shrink to 100 but prefers 300. Because the field column in the panel layout is
    // not resizable, these preferred widths set the column width.
    this.textFieldEmail.setMinimumSize(new Dimension(100, 20));
    this.textFieldEmail.setPreferredSize(new Dimension(300, 20));
    this.textFieldFirstName.setFont(new Font("Tahoma", 1, 11));
    this.textFieldFirstName.setForeground(new Color(0, 51, 204));
    this.textFieldFirstName.setMinimumSize(new Dimension(100, 20));
    this.textFieldFirstName.setPreferredSize(new Dimension(300, 20));
    this.textFieldLastName.setFont(new Font("Tahoma", 1, 11));
    this.textFieldLastName.setForeground(new Color(0, 51, 204));
    this.textFieldLastName.setMinimumSize(new Dimension(100, 20));
    this.textFieldLastName.setPreferredSize(new Dimension(300, 20));
    this.scrollPaneMemo.setBorder(null);
    // The tip is read-only HTML with its own inline style. It cannot take focus (lines below), so
    // Tab moves only among the text fields.
    this.memoPane.setContentType("text/html");
    this.memoPane.setEditable(false);
    this.memoPane
        .setText("<html>\n  <head>\n      <style type=\"text/css\">\n         p {font-size: 11pt; font-family: tahoma, arial, helvetica}\n      </style>\n  </head>\n  <body>\n    <p style=\"margin-top: 0\">\n      <b>Tip:</b> \nFor best search results specify as much information as possible.\n You can specify full or partial value of each field.\n Search parameters are not case sensitive.\n    </p>\n  </body>\n</html>\n");
    this.memoPane.setAutoscrolls(false);
    this.memoPane.setFocusable(false);
    this.memoPane.setRequestFocusEnabled(false);
    this.scrollPaneMemo.setViewportView(this.memoPane);
    this.progressBarSearch.setFocusable(false);
    this.progressBarSearch.setPreferredSize(new Dimension(100, 23));
    this.buttonSearch.setText("Search");
    this.buttonSearch.setFocusPainted(false);
    // The buttons never take keyboard focus, so clicking them leaves focus in whichever text field
    // had it; startSearch records that owner in inFocus.
    this.buttonSearch.setFocusable(false);
    this.buttonSearch.addActionListener(new SearchDialogActionListener(this));
    this.buttonClose.setText("Close");
    this.buttonClose.setFocusPainted(false);
    this.buttonClose.setFocusable(false);
    // Close is pinned at 67x23, and linkSize below gives Search the same width.
    this.buttonClose.setMaximumSize(new Dimension(67, 23));
    this.buttonClose.setMinimumSize(new Dimension(67, 23));
    this.buttonClose.setPreferredSize(new Dimension(67, 23));
    this.buttonClose.addActionListener(new SearchDialogButtonListener(this));
    // The panel is a right-aligned label column beside a field column, with a row under the
    // fields: the progress bar at the left, then Search and Close pushed to the right by a
    // flexible gap.
    GroupLayout dialogLayout = new GroupLayout(this.jPanel1);
    this.jPanel1.setLayout(dialogLayout);
    // A flexible container gap on the left pushes the content to the right edge. The field
    // column's parallel group is marked non-resizable, so the button row spans exactly the width
    // of the text fields.
    dialogLayout
        .setHorizontalGroup(dialogLayout
            .createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(
                dialogLayout
                    .createSequentialGroup()
                    .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addGroup(
                        dialogLayout
                            .createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(this.scrollPaneMemo,
                                GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, 351, GroupLayout.PREFERRED_SIZE)
                            .addGroup(
                                GroupLayout.Alignment.TRAILING,
                                dialogLayout
                                    .createSequentialGroup()
                                    .addGroup(
                                        dialogLayout
                                            .createParallelGroup(
                                                GroupLayout.Alignment.TRAILING)
                                            .addComponent(this.labelLastName)
                                            .addComponent(this.labelFirstName)
                                            .addComponent(this.labelEmail))
                                    .addPreferredGap(
                                        LayoutStyle.ComponentPlacement.RELATED)
                                    .addGroup(
                                        dialogLayout
                                            .createParallelGroup(
                                                GroupLayout.Alignment.LEADING,
                                                false)
                                            .addGroup(
                                                GroupLayout.Alignment.TRAILING,
                                                dialogLayout
                                                    .createSequentialGroup()
                                                    .addComponent(
                                                        this.progressBarSearch,
                                                        GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                                                    .addPreferredGap(
                                                        LayoutStyle.ComponentPlacement.RELATED,
                                                        GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                    .addComponent(
                                                        this.buttonSearch)
                                                    .addPreferredGap(
                                                        LayoutStyle.ComponentPlacement.RELATED)
                                                    .addComponent(
                                                        this.buttonClose, GroupLayout.PREFERRED_SIZE,
                                                        GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                            .addGroup(
                                                GroupLayout.Alignment.TRAILING,
                                                dialogLayout
                                                    .createParallelGroup(
                                                        GroupLayout.Alignment.LEADING)
                                                    .addComponent(
                                                        this.textFieldEmail, GroupLayout.PREFERRED_SIZE,
                                                        GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                    .addComponent(
                                                        this.textFieldFirstName,
                                                        GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                    .addComponent(
                                                        this.textFieldLastName,
                                                        GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))))
                    .addContainerGap()));

    // Search and Close are kept the same width, which keeps the row
    // steady when the Search text changes to "Stop".
    dialogLayout.linkSize(SwingConstants.HORIZONTAL, new Component[] { this.buttonClose,
        this.buttonSearch });
    // Top to bottom: the tip, then each label and field on a shared baseline, a wider UNRELATED
    // gap, and the progress/Search/Close row centered on one line.
    dialogLayout
        .setVerticalGroup(dialogLayout
            .createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(
                dialogLayout
                    .createSequentialGroup()
                    .addComponent(this.scrollPaneMemo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                    .addGroup(
                        dialogLayout
                            .createParallelGroup(
                                GroupLayout.Alignment.BASELINE)
                            .addComponent(this.labelEmail)
                            .addComponent(this.textFieldEmail, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                    .addGroup(
                        dialogLayout
                            .createParallelGroup(
                                GroupLayout.Alignment.BASELINE)
                            .addComponent(this.labelFirstName)
                            .addComponent(this.textFieldFirstName, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                    .addGroup(
                        dialogLayout
                            .createParallelGroup(
                                GroupLayout.Alignment.BASELINE)
                            .addComponent(this.labelLastName)
                            .addComponent(this.textFieldLastName, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                    .addGroup(
                        dialogLayout
                            .createParallelGroup(
                                GroupLayout.Alignment.CENTER)
                            .addComponent(this.progressBarSearch, GroupLayout.PREFERRED_SIZE, 23, GroupLayout.PREFERRED_SIZE)
                            .addComponent(this.buttonSearch)
                            .addComponent(this.buttonClose, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));

    this.scrollPaneResults.setBorder(BorderFactory.createTitledBorder(null,
        "Search Results", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 1, 11)));
    // The results pane is fixed at 391x154, and the vertical group further down pins the same 154
    // height.
    this.scrollPaneResults.setMinimumSize(new Dimension(391, 154));
    this.scrollPaneResults.setPreferredSize(new Dimension(391, 154));
    this.searchResultList.setModel(this.listModel);
    // onAddClicked reads only one selected value.
    this.searchResultList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    this.searchResultList.addMouseListener(new SearchDialogMouseListener(this));
    this.searchResultList
        .addListSelectionListener(new SearchSelectionListener(this));
    this.scrollPaneResults.setViewportView(this.searchResultList);

    this.labelSort.setText("Sort results by:");
    this.labelSort.setFocusable(false);

    this.buttonGroup1.add(this.sortByEmail);
    // Email is selected before its listener is attached at the next few lines, so this initial
    // selection triggers no sort.
    this.sortByEmail.setSelected(true);
    this.sortByEmail.setText("Email");
    // All three sort buttons start disabled and stay that way until updateControls runs with
    // `searching` false.
    this.sortByEmail.setEnabled(false);
    this.sortByEmail.setFocusable(false);
    this.sortByEmail.addItemListener(new SortByEmailListener(this));

    this.buttonGroup1.add(this.sortByFirstName);
    this.sortByFirstName.setText("First Name");
    this.sortByFirstName.setEnabled(false);
    this.sortByFirstName.setFocusable(false);
    this.sortByFirstName.addItemListener(new SortByFirstNameListener(this));

    this.buttonGroup1.add(this.sortByLastName);
    this.sortByLastName.setText("Last Name");
    this.sortByLastName.setEnabled(false);
    this.sortByLastName.setFocusable(false);
    this.sortByLastName.addItemListener(new SortByLastNameListener(this));

    this.buttonAdd.setText("Add to List");
    // Add starts disabled. updateControls enables it only when no search runs and a result row is
    // selected.
    this.buttonAdd.setEnabled(false);
    this.buttonAdd.setFocusPainted(false);
    this.buttonAdd.setFocusable(false);
    this.buttonAdd.setMargin(new Insets(2, 4, 2, 4));
    this.buttonAdd.setMaximumSize(new Dimension(72, 23));
    this.buttonAdd.setMinimumSize(new Dimension(72, 23));
    this.buttonAdd.setPreferredSize(new Dimension(72, 23));
    this.buttonAdd.addActionListener(new AddContactListener(this));

    // The outer layout stacks the parameters panel, the results pane, the sort row and, last, the
    // Add button, which is kept 25 pixels from the right edge.
    GroupLayout layout = new GroupLayout(getContentPane());
    getContentPane().setLayout(layout);
    layout
        .setHorizontalGroup(layout
            .createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(
                GroupLayout.Alignment.TRAILING,
                layout.createSequentialGroup().addContainerGap(314, Short.MAX_VALUE)
                    .addComponent(this.buttonAdd, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addGap(25, 25, 25))
            .addGroup(
                layout.createSequentialGroup()
                    .addContainerGap()
                    .addGroup(
                        layout.createParallelGroup(
                            GroupLayout.Alignment.LEADING)
                            .addComponent(this.scrollPaneResults,
                                GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(this.jPanel1,
                                GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                    .addContainerGap())
            .addGroup(
                layout
                    .createSequentialGroup()
                    .addGap(20, 20, 20)
                    .addComponent(this.labelSort)
                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                    .addComponent(this.sortByEmail)
                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                    .addComponent(this.sortByFirstName)
                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                    .addComponent(this.sortByLastName)
                    .addContainerGap(86, Short.MAX_VALUE)));

    // The three sort buttons share one width, so the row does not shift with the label lengths.
    layout.linkSize(SwingConstants.HORIZONTAL, new Component[] { this.sortByEmail,
        this.sortByFirstName, this.sortByLastName });

    layout
        .setVerticalGroup(layout
            .createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(
                layout
                    .createSequentialGroup()
                    .addContainerGap()
                    .addComponent(this.jPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                    .addComponent(this.scrollPaneResults, GroupLayout.PREFERRED_SIZE, 154, GroupLayout.PREFERRED_SIZE)
                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                    .addGroup(
                        layout
                            .createParallelGroup(GroupLayout.Alignment.CENTER)
                            .addComponent(this.sortByLastName)
                            .addComponent(this.sortByEmail)
                            .addComponent(this.sortByFirstName)
                            .addComponent(this.labelSort))
                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                    .addComponent(this.buttonAdd, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addContainerGap(46, Short.MAX_VALUE)));

    // The sort label and radio buttons share one height.
    layout.linkSize(SwingConstants.VERTICAL, new Component[] { this.labelSort, this.sortByEmail,
        this.sortByFirstName, this.sortByLastName });

    // Sizes the dialog to the preferred sizes above. The constructor depends on this size for
    // centering.
    pack();
  }

  /**
   * Acts as a toggle. With no search running, it validates the fields and starts a thread; while
   * searching, it stops the thread. Either path ends in updateControls. The early returns
   * (offline, invalid input, encoding failure) skip updateControls, so the controls keep their
   * state.
   */
  void startSearch(ActionEvent evt) {
    inFocus = getFocusOwner();
    if (!searching) {
      // When offline, the dialog shows an error and closes itself instead of leaving the user in a
      // dialog that cannot search.
      if (!dorraRa.isOnline()) {
        JOptionPane
            .showMessageDialog(this,
                "You are offline. Search cannot be performed.\n", "Error", JOptionPane.ERROR_MESSAGE);
        hideDialog();
        return;
      }
      String email = textFieldEmail.getText().trim();
      String firstName = textFieldFirstName.getText().trim();
      String lastName = textFieldLastName.getText().trim();
      // The trimmed values are written back so the user sees exactly what was searched. For
      // example, "  Ann " becomes "Ann" in the field.
      textFieldEmail.setText(email);
      textFieldFirstName.setText(firstName);
      textFieldLastName.setText(lastName);
      // Emails are checked only against invalidEmail, while names are checked against both sets.
      // One bad field is enough to block the search.
      if ((containsAnyChar(email, invalidEmail))
          || (containsAnyChar(firstName,
              invalidEmail + invalidExt))
          || (containsAnyChar(lastName,
              invalidEmail + invalidExt))) {
        JOptionPane
            .showMessageDialog(
                this,
                "At least one parameter contains invalid character[s].\nPlease correct the error and try again.\n",
                "Invalid Parameter", JOptionPane.ERROR_MESSAGE);
        return;
      }
      byte[] firstNameBytes;
      byte[] lastNameBytes;
      try {
        // Names go to the thread as UTF-8 bytes, but the email goes as a String. UTF-8 is a
        // charset every Java platform must support, so the catch branch does not run in practice.
        firstNameBytes = firstName.getBytes("UTF-8");
        lastNameBytes = lastName.getBytes("UTF-8");
      } catch (UnsupportedEncodingException e) {
        return;
      }
      searchThread = new SearchThread(this, email, firstNameBytes, lastNameBytes);
      searchThread.start();
      // The flag is set after start(), on the event thread, and updateControls at the end reads it
      // to switch the button to "Stop".
      searching = true;
    } else {
      if (searchThread != null) {
        // Stopping both interrupts the local thread and closes the server messenger's open socket,
        // so the pending request ends at once.
        searchThread.interrupt();
        dorraRa.getServerMessenger().closeSocket();
      }
      // The flag is reset even when no thread reference was held, so a stop request always returns
      // the dialog to its idle state.
      searchThread = null;
      searching = false;
    }
    updateControls();
  }

  /**
   * Close does nothing while a search runs. updateControls also disables the button then.
   */
  void onCloseClicked(ActionEvent evt) {
    if (!searching)
      hideDialog();
  }

  /**
   * With DO_NOTHING_ON_CLOSE, this is the only path by which the title-bar close hides the dialog,
   * and it is ignored during a search.
   */
  void onWindowClosing(WindowEvent evt) {
    if (!searching)
      hideDialog();
  }

  /**
   * The cast assumes a selected ContactRow. getSelectedValue returns null when nothing is
   * selected, so this relies on updateControls keeping Add disabled until there is a selection.
   */
  void onAddClicked(ActionEvent evt) {
    Contact contact = ((ContactRow) searchResultList
        .getSelectedValue()).getContact();
    // A contact already in the list is refused with a message. Otherwise it is appended and stored
    // at once, and the dialog stays open so that more rows can be added.
    if (dorraRa.getListModel().exists(contact)) {
      JOptionPane.showMessageDialog(this, contact.getFullName()
          + " already exists in your Contact List.\n", "Contact Exists", JOptionPane.ERROR_MESSAGE);
      return;
    }
    dorraRa.getListModel().addElement(contact);
    dorraRa.getListModel().storeContacts();
  }

  /**
   * Each selection change re-evaluates the Add button, which needs a selected row.
   */
  void onResultSelectionChanged(ListSelectionEvent evt) {
    updateControls();
  }

  void onSortByEmail(ItemEvent evt) {
    // Switching radio buttons also fires DESELECTED on the previous one,
    // and this filter keeps each switch to a single sort.
    if (evt.getStateChange() == ItemEvent.SELECTED) {
      // The handlers pass sort codes 0, 1 and 2 for email, first name and last name to
      // RowComparator. The Vector is sorted in place and the whole list model is reloaded from it.
      searchResult = sortResult(searchResult, 0);
      listModel.loadSearchResults(searchResult);
    }
  }

  void onSortByFirstName(ItemEvent evt) {
    if (evt.getStateChange() == ItemEvent.SELECTED) {
      // Same steps as onSortByEmail, with code 1 for the first-name order.
      searchResult = sortResult(searchResult, 1);
      listModel.loadSearchResults(searchResult);
    }
  }

  void onSortByLastName(ItemEvent evt) {
    if (evt.getStateChange() == ItemEvent.SELECTED) {
      // Same steps as onSortByEmail, with code 2 for the last-name order.
      searchResult = sortResult(searchResult, 2);
      listModel.loadSearchResults(searchResult);
    }
  }

  /**
   * Repaints the whole list. Since listModel is also the renderer, every visible row is redrawn
   * from its current state after a mouse event.
   */
  void onResultMouseEvent(MouseEvent evt) {
    searchResultList.repaint();
  }

  /**
   * While searching, every input is disabled except the Search/Stop button. When idle, Add also
   * needs a selection: with searching false and selectedIndex -1, Add stays disabled.
   */
  final void updateControls() {
    this.textFieldEmail.setEnabled(!searching);
    this.textFieldFirstName.setEnabled(!searching);
    this.textFieldLastName.setEnabled(!searching);
    this.progressBarSearch.setVisible(searching);
    this.buttonSearch.setText(searching ? "Stop" : "Search");
    this.buttonClose.setEnabled(!searching);
    this.searchResultList.setEnabled(!searching);
    this.sortByEmail.setEnabled(!searching);
    this.sortByFirstName.setEnabled(!searching);
    this.sortByLastName.setEnabled(!searching);
    boolean hasSelection = this.searchResultList.getSelectedIndex() >= 0;
    this.buttonAdd.setEnabled((!searching) && (hasSelection));
  }

  /**
   * Collections.sort is stable, so rows with equal keys keep their previous order. For example,
   * sorting by first name and then by last name leaves people with the same last name in
   * first-name order. The same Vector is returned, not a copy.
   */
  Vector sortResult(Vector vector, int sortField) {
    Collections.sort(vector, new RowComparator(this, sortField));
    return vector;
  }
}
