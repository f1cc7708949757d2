/*
 * Swing activation window. The user types a 9-character serial, generates this machine's hardware
 * code, which is also copied to the clipboard, then enters a user name, company and licence
 * number. Enter parses the serial, hardware code and licence fields as long values, checks them
 * through LicenseLogic and, on a match, writes the licence with CreateLicence and hides the
 * window. setLicenceInfo prefills every field from a LicenseInfo. Key-release listeners on the
 * serial and licence fields drive which buttons are enabled.
 */
package com.melnorix.license;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

public class LicenseForm extends JFrame {
	private static final long serialVersionUID = 1L;

	/**
	 * Launch the application.
	 */
	public static void main(String[] args) {
		// The frame is built on the event dispatch thread, as Swing requires.
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				try {
					LicenseForm frame = new LicenseForm();
					frame.setVisible(true);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	private JPanel contentPane;
	private JTextField userNameTxt;
	private JTextField companyTxt;
	private JTextField LicenceNumberTxt;
	private JTextField serialNumberTxt;
	private JTextField HardwareCodeTxt;
	private JButton generateButton;
	private JButton enterButton;


	

	/**
	 * Create the frame.
	 */
	public LicenseForm() {
		setResizable(false);
		setIconImage(Toolkit.getDefaultToolkit().getImage("D:\\Dev\\SmallSoftware\\SDT280\\SDTDeviceControllerTools\\SDTIcon.ico"));
		setType(Window.Type.UTILITY);
		// Closing only hides the frame, so the frame and its field contents survive and can be
		// shown again.
		setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
		setBounds(100, 100, 451, 303);
		setMinimumSize(new Dimension(400,303));
		
		contentPane = new JPanel();
		contentPane.setBorder(new EmptyBorder(5, 5, 5, 5));
		setContentPane(contentPane);
		// The three-column grid is filled row by row in add order, and the empty labels are spacer
		// cells, so adding or removing any add call moves every later component to another cell.
		contentPane.setLayout(new GridLayout(0, 3, 2, 1));
		
		JLabel label_1 = new JLabel("");
		contentPane.add(label_1);
		
		JLabel label_2 = new JLabel("");
		contentPane.add(label_2);
		
		JLabel label_3 = new JLabel("");
		contentPane.add(label_3);
		
		JLabel lblSerialNumber = new JLabel("Serial Number:");
		lblSerialNumber.setHorizontalAlignment(SwingConstants.LEFT);
		contentPane.add(lblSerialNumber);
		
		serialNumberTxt = new JTextField();
		lblSerialNumber.setLabelFor(serialNumberTxt);
		// Recomputed on each key release; Generate stays off unless the text is exactly 9
		// characters, and digits are not checked.
		serialNumberTxt.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent arg0) {
				generateButton.setEnabled(serialNumberTxt.getText().length() == 9);
			}
		});
		contentPane.add(serialNumberTxt);
		serialNumberTxt.setColumns(10);
		
		JLabel label_4 = new JLabel("");
		contentPane.add(label_4);
		
		generateButton = new JButton("Generate");
		generateButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				// The length is checked again because text set without a key release, such as
				// through setText, does not update the button.
				if(serialNumberTxt.getText().length() != 9){
					JOptionPane.showMessageDialog(null, "Serial number must be 9 digits!","Invalid Serial Number", JOptionPane.ERROR_MESSAGE);
					LicenceNumberTxt.setEnabled(false);
					HardwareCodeTxt.setEnabled(false);
				}
				else
				{ 
					LicenseEncrypt le = new LicenseEncrypt();
					// The code comes from the local machine, not from the serial, and is 0 when
					// the wmic lookups fail.
					HardwareCodeTxt.setText(Integer.toString(le.GenerateHardwareCode()));
					LicenceNumberTxt.setEnabled(true);
					HardwareCodeTxt.setEnabled(true);
					HardwareCodeTxt.requestFocus();
					HardwareCodeTxt.selectAll();
					
					Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();				
				    clipboard.setContents(new StringSelection(HardwareCodeTxt.getText()), null);
				}
			}
		});
		
		JLabel lblHardwareCode = new JLabel("Hardware PC Code:");
		lblHardwareCode.setHorizontalAlignment(SwingConstants.LEFT);
		contentPane.add(lblHardwareCode);
		
		HardwareCodeTxt = new JTextField();
		lblHardwareCode.setLabelFor(HardwareCodeTxt);
		HardwareCodeTxt.setEnabled(false);
		contentPane.add(HardwareCodeTxt);
		HardwareCodeTxt.setColumns(10);
		// This must run after generateButton is created; it sets the initial state, which is
		// disabled for the empty field.
		generateButton.setEnabled(serialNumberTxt.getText().length() == 9);
		
		contentPane.add(generateButton);
		
		JLabel label_5 = new JLabel("");
		contentPane.add(label_5);
		
		JLabel label = new JLabel("");
		contentPane.add(label);
		
		JLabel label_6 = new JLabel("");
		contentPane.add(label_6);
		
		JSeparator separator_2 = new JSeparator();
		separator_2.setForeground(Color.BLACK);
		separator_2.setBackground(Color.BLACK);
		contentPane.add(separator_2);
		
		JSeparator separator_1 = new JSeparator();
		separator_1.setForeground(Color.BLACK);
		separator_1.setBackground(Color.BLACK);
		contentPane.add(separator_1);
		
		JSeparator separator = new JSeparator();
		separator.setForeground(Color.BLACK);
		separator.setBackground(Color.BLACK);
		contentPane.add(separator);
		
		JLabel label_7 = new JLabel("");
		contentPane.add(label_7);
		
		JLabel lblActivation = new JLabel("Activation");
		lblActivation.setVerticalAlignment(SwingConstants.TOP);
		lblActivation.setHorizontalAlignment(SwingConstants.CENTER);
		contentPane.add(lblActivation);
		
		JLabel label_8 = new JLabel("");
		contentPane.add(label_8);
		
		JLabel lblUsername = new JLabel("Username:");
		lblUsername.setHorizontalAlignment(SwingConstants.LEFT);
		contentPane.add(lblUsername);
		lblUsername.setLabelFor(userNameTxt);
		
		userNameTxt = new JTextField();
		contentPane.add(userNameTxt);
		userNameTxt.setColumns(10);
		
		JLabel label_9 = new JLabel("");
		contentPane.add(label_9);
		
		JLabel lblCompany = new JLabel("Company:");
		lblCompany.setHorizontalAlignment(SwingConstants.LEFT);
		contentPane.add(lblCompany);
		lblCompany.setLabelFor(companyTxt);
		
		companyTxt = new JTextField();
		contentPane.add(companyTxt);
		companyTxt.setColumns(10);
		
		JLabel label_10 = new JLabel("");
		contentPane.add(label_10);
		
		JLabel lblLicenceNumber = new JLabel("Licence Number:");
		lblLicenceNumber.setHorizontalAlignment(SwingConstants.LEFT);
		contentPane.add(lblLicenceNumber);
		lblLicenceNumber.setLabelFor(LicenceNumberTxt);
		
		LicenceNumberTxt = new JTextField();
		LicenceNumberTxt.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				// Enter needs at least 9 characters here, a looser rule than the serial's exactly
				// 9.
				enterButton.setEnabled(LicenceNumberTxt.getText().length() >= 9);
			}
		});
		contentPane.add(LicenceNumberTxt);
		LicenceNumberTxt.setColumns(10);
		
		enterButton = new JButton("Enter");
		enterButton.setEnabled(LicenceNumberTxt.getText().length() >= 9);
		enterButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				// Long.parseLong on any of the three fields throws NumberFormatException for empty
				// or non-numeric text, which lands in the catch below and shows the parsing error.
				try {
					
					if(userNameTxt.getText().length() == 0) {
						JOptionPane.showMessageDialog(null, "No valid user name.","Empty User Name", JOptionPane.ERROR_MESSAGE);
						return;
					}
					if(companyTxt.getText().length() == 0) {
						JOptionPane.showMessageDialog(null, "No valid company name.","Empty Company Name", JOptionPane.ERROR_MESSAGE);
						return;
					}
						
					// Built without a path, so CreateLicence opens XMLLicenseInfo through its
					// no-argument constructor.
					LicenseLogic ll = new LicenseLogic();
				
					if(ll.VerifyUpdateLicenceCode(
							   Long.parseLong(serialNumberTxt.getText()),
							   Long.parseLong(HardwareCodeTxt.getText()),
							   Long.parseLong(LicenceNumberTxt.getText())))
					{
						JOptionPane.showMessageDialog(null, "Valid update licence." , "Licence validation" , JOptionPane.INFORMATION_MESSAGE);
						// CreateLicence stores a newly generated hardware code, not the text in
						// HardwareCodeTxt, and reports its own failures only to stdout.
						ll.CreateLicence(
								companyTxt.getText(),
								userNameTxt.getText(),
								Long.parseLong(serialNumberTxt.getText()),
								Long.parseLong(LicenceNumberTxt.getText()));
						// Hidden rather than disposed, which matches HIDE_ON_CLOSE.
						setVisible(false);
						return;
					}
					else
					{
						JOptionPane.showMessageDialog(null, "Invalid license", "Error", JOptionPane.ERROR_MESSAGE);						
					}
				} catch (Exception e) {
					JOptionPane.showMessageDialog(null, "Error parsing the license code.", "Error", JOptionPane.ERROR_MESSAGE);
				}
			}
		});
		contentPane.add(enterButton);
		
		// Final row of three spacer cells.
		JLabel label_11 = new JLabel("");
		contentPane.add(label_11);
		
		JLabel label_12 = new JLabel("");
		contentPane.add(label_12);
		
		JLabel label_13 = new JLabel("");
		contentPane.add(label_13);
	}
	
	/**
	 * Copies each string field into its text box, then recomputes both button states, since
	 * setText fires no key events; here Enter is enabled only for more than 9 characters.
	 */
	public void setLicenceInfo(LicenseInfo li,boolean valid)  {
		serialNumberTxt.setText(li.SerialNr);
		HardwareCodeTxt.setText(li.HardwareCode);
		userNameTxt.setText(li.Username);
		companyTxt.setText(li.Company);
		LicenceNumberTxt.setText(li.UpdateLicenseNr);
		generateButton.setEnabled(serialNumberTxt.getText().length() == 9);
		enterButton.setEnabled(LicenceNumberTxt.getText().length() > 9);
		
	}
}
