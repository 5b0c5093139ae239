/*
 * Runs a flash-card quiz over a UTF-8 text file of alternating question and answer lines, chosen
 * from .sqa files or the bundled sample. getFile lists the files and Load parses the chosen one
 * into strq and stra, asks for a password when the file's second line is not empty, then builds
 * the section spinner and the first screen. Navigation buttons move curi, a position in rndi,
 * which maps positions to items and is reordered by the random modes. TimeSpan adds up the time
 * spent at each position, and the pick-up buttons rebuild rndi from slow positions. InitTime
 * restores the full set from rndi2 and testnbkup.
 */
package org.zalledex.qamemorize;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

public class EtestActivity extends Activity
{
    /**
     * Count of valid bytes in utf8sqa from the last loadText; linegets never reads past it,
     * whatever buffer it is given.
     */
    int datalen = 0;
    int QMAX = 3001;
    int LINEMAX = 256;
    /**
     * Raw file buffer of QMAX * LINEMAX bytes; loadText cuts longer files at this size.
     */
    byte[] utf8sqa = new byte[QMAX * LINEMAX];
    /**
     * Mutable holder used as an out-parameter: linegets stores in it how many bytes the line it
     * just read took up.
     */
    public class Myint{
    	public int i;
    	public Myint(int x){
    		i=x;
    	}
    };
    TextView m_edt_no;
    Button m_btn_qa, m_btn_prv, m_btn_nxt, m_btn_hint, m_btn_jmp, m_btn_prv2, m_btn_nxt2;
    Button m_btn_ext, m_btn_rnd;
    /**
     * qaflag 1 shows the question as the prompt and 0 the answer; testn is the size of the current
     * set; curi runs from 0 to testn, where testn is the empty end screen.
     */
    int qaflag = 1, testn, curi;
    String[] strq = new String[QMAX];
    String[] stra = new String[QMAX];
    EditText m_edt1, m_edt2, m_edt3;
    /**
     * Full item count, restored by InitTime when a pick-up subset ends.
     */
    int testnbkup = 0;
    int hintn = 0;
    int pickup = 0, sjisflag=1;
    Spinner m_cmb1;
    Button m_btn_pickupa, m_btn_pickupq;
    /**
     * rndi maps a position to an item index; rndi2 keeps the full-set order while a pick-up
     * replaces rndi; rnd2 is scratch space for PickItem.
     */
    int[] rndi = new int[QMAX];
    int[] rndi2 = new int[QMAX];
    int[] rnd2 = new int[QMAX];
    /**
     * Cycles 1 (in order), 10, 40, 0 (whole list) on each press of the random button.
     */
    int rndmode = 1;
    /**
     * Reload does nothing while this is 0, so a protected file stays hidden until its password is
     * accepted.
     */
    int assflag = 0;
    int [] tarycnt = new int[QMAX];
    /**
     * Milliseconds and visit counts are kept per position, not per item, so they only make sense
     * together with the rndi in use when they were recorded.
     */
    long [] tary = new long[QMAX];
    /**
     * Zero means the timer has not started; the next TimeSpan call starts it.
     */
    long tstart = 0;
    int old_curi = 0, curibkup = 0;
    Random rnd = new Random();
    String title;
    
    /**
     * Leaves pick-up mode and clears all timing. It needs the buttons found in onCreate to already
     * be set, because it sets their labels.
     */
    private void InitTime()
    {
		for (int i = 0 ; i < QMAX ; i++) {
			tary[i] = 0;
			tarycnt[i] = 0;
		}
		tstart = 0;
		pickup = 0;
		testn = testnbkup;
		for (int i = 0 ; i < QMAX ; i++) {
			rndi[i] = rndi2[i]; 
		}
		curi = curibkup;
		old_curi = curibkup;
		m_btn_pickupa.setText(String.format("A  All  %d", testn));
		m_btn_pickupq.setText(String.format("Q  All  %d", testn));
    }
//ファイル一覧を表示
    private void getFile(){
        // Files from the external qamemorize folder are listed first, then those in the app's
        // private files directory, into fixed arrays of 300 entries.
        String[] filename = new String[300];
        String[] filepath = new String[300];
        int filenum = 0;
        //SDカードを取得
        File sddir = new File(Environment.getExternalStorageDirectory().getPath()
                + "/" + "qamemorize");
        if( sddir.isDirectory() == true ) { 
        	File eFile[] = sddir.listFiles();
        	for(int i=0; eFile != null && i<eFile.length; i++) {
        		//拡張子がsqaのファイルを登録
        		String exteStr = eFile[i].getName(); 
        		// The extension is the text after the last dot, compared with case; a name with no
        		// dot is skipped.
        		int lastPoint = exteStr.lastIndexOf(".");
        		
        		if( lastPoint != -1 ) { 
              	exteStr = exteStr.substring(lastPoint+1); 
              	if( exteStr.equals("sqa") ) {
              		filename[filenum] = eFile[i].getName();
              		filepath[filenum] = eFile[i].getPath();
                  filenum++;
              	}
        		}
        	}
        }

        File sddir2 = getFilesDir();
        if (sddir2.isDirectory() == true ) { 
        	File eFile[] = sddir2.listFiles();
        	for(int i=0; i<eFile.length; i++) {
        		String exteStr = eFile[i].getName(); 
        		int lastPoint = exteStr.lastIndexOf(".");
        		if( lastPoint != -1 ) { 
                exteStr = exteStr.substring(lastPoint+1); 
                if( exteStr.equals("sqa") ){
                		filename[filenum] = eFile[i].getName();
                		filepath[filenum] = eFile[i].getPath();
                    filenum++;
                }
        		}
        	}
        }
          
        // Dialog item positions match the array indexes, so which selects the right path directly.
        if( filenum > 0 ){
            String[] itemstr = new String[filenum];
            for (int i = 0 ; i < filenum ; i++)
            	itemstr[i] = filename[i];
            // 新しくDialogを作る
            new AlertDialog.Builder(this)
            	.setTitle("select file")
            	.setItems(itemstr, new DialogInterface.OnClickListener() {
		       public void onClick(DialogInterface dialog, int which) {
		           Load(filepath[which]);
		       }
		   })
		   .show();
        } else {
           AlertDialog.Builder adb =new AlertDialog.Builder(this);
           adb.setTitle("INFO:file read error");
           adb.setMessage("Not found [storage directory]/qamemorize/*.sqa files.");
           adb.setPositiveButton("OK", new DialogInterface.OnClickListener() {
    	   		public void onClick(DialogInterface dialog, int which) {
    	   			// An empty path makes loadText open the bundled sample.sqa asset.
    	   			Load("");
    	   		}
    	   });
    	   adb.show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        m_btn_qa = (Button)findViewById(R.id.m_btn_qa);
        m_btn_prv2 = (Button)findViewById(R.id.m_btn_prv2);
        m_btn_prv = (Button)findViewById(R.id.m_btn_prv);
        m_btn_nxt = (Button)findViewById(R.id.m_btn_nxt);
        m_btn_nxt2 = (Button)findViewById(R.id.m_btn_nxt2);
        m_btn_hint = (Button)findViewById(R.id.m_btn_hint);
        m_btn_jmp = (Button)findViewById(R.id.m_btn_jmp);
        m_btn_ext = (Button)findViewById(R.id.m_btn_ext);
        m_btn_rnd = (Button)findViewById(R.id.m_btn_rnd);
        m_edt1 = (EditText)findViewById(R.id.m_edt1);
        m_edt2 = (EditText)findViewById(R.id.m_edt2);
        m_edt3 = (EditText)findViewById(R.id.m_edt3);
        m_edt_no = (TextView)findViewById(R.id.m_edt_no);
        m_cmb1 = (Spinner)findViewById(R.id.m_cmb1);
        m_btn_pickupa = (Button)findViewById(R.id.m_btn_pickupa);
        m_btn_pickupq = (Button)findViewById(R.id.m_btn_pickupq);
        
        m_btn_qa.setOnClickListener(new View.OnClickListener() {
           public void onClick(View v) {
               Btn_qa_OnClick();
           }
        });
        m_btn_prv2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Btn_prv2_OnClick();
            }
        });
        m_btn_prv.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Btn_prv_OnClick();
            }
        });
        m_btn_nxt.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Btn_nxt_OnClick();
            }
        });
        m_btn_nxt2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Btn_nxt2_OnClick();
            }
        });
        m_btn_hint.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Btn_hint_OnClick();
            }
        });
        m_btn_jmp.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Btn_jmp_OnClick();
            }
        });
        m_btn_ext.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Btn_ext_OnClick();
            }
        });
        m_btn_rnd.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Btn_rnd_OnClick();
            }
        });
        m_btn_pickupa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Btn_pickup_OnClick(true);
            }
        });
        m_btn_pickupq.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Btn_pickup_OnClick(false);
            }
        });
        m_cmb1.setOnItemSelectedListener(
        		new AdapterView.OnItemSelectedListener() {
        			public void onItemSelected(AdapterView<?> parent,
        					View view, int position, long id) {
        				Cmb1_OnItemSelected(position);
        			}
        			public void onNothingSelected(AdapterView<?> parent) {
          			}
        		}
        	);       
      	// Called last because Load writes to the views found above.
      	getFile();
    }
    
    private void MakeIndex()
    {
		// Stops the selection event that setAdapter fires from moving curi; see
		// Cmb1_OnItemSelected.
		cmbcreate = 1;
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
			    android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// One entry for each block of 10 positions, testn / 10 + 1 in all: testn 25 gives SEC 001
		// to 003, and testn 30 gives four, the last of which leads to the end screen.
		for (int i = 0 ; i <= testn / 10 ; i++) {
			String itemstr = String.format("SEC: %03d", i + 1);
			adapter.add(itemstr);
		}
		m_cmb1.setAdapter(adapter);   
    }
    
    public void Load(String fpath)
    {
		int qa = 0;
		InitTime();
		loadText(fpath);
		int i = 0;
		int j, k;
		// Skips a UTF-8 byte order mark so the header check sees its first real character.
		if ((utf8sqa[0] == (byte)0xef ) 
				&& (utf8sqa[1]==(byte)0xbb) 
				&& (utf8sqa[2]==(byte)0xbf) ) {
			i = 3;
		}
		Myint myint = new Myint(0);
		String line = linegets(utf8sqa, i, myint);
		i += myint.i;
		// A header that starts with "QA" means each pair has its question line first; any other
		// header means the answer comes first.
		if (line.length() >= 2) {
			qa = 0;
			if ((line.charAt(0) == 'Q') && (line.charAt(1) == 'A') ) 
				qa = 1;
		}
		// The third header character 'U' needs no extra step, while '*' passes the whole buffer to
		// the native scfunc before parsing goes on. Any other character shows an error that closes
		// the activity. A header shorter than three characters skips this check.
		if(line.length() >= 3){
			if(line.charAt(2)=='U'){
			}else if(line.charAt(2)=='*'){
		    	scfunc(utf8sqa, datalen);
			}else{
				AlertDialog.Builder adb =new AlertDialog.Builder(this); 
				adb.setTitle("INFO: file read error");
				adb.setMessage("Not supported SJIS file. UTF-8N(first line=QAU,AQU,QA*) supported.");
				adb.setPositiveButton("OK", new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				});
				adb.show();
				return;
			}
		}
		title="QAmemorize";
		// The title starts at the fifth character, so "QAU Verbs" gives "Verbs".
		if (line.length() >= 5) 
			title = line.substring(4);
		setTitle(title);
		line = linegets(utf8sqa, i, myint);
		// The pass line's raw bytes, including its line ending, are kept for saveetestps, which
		// cuts the ending off.
		byte [] passary = new byte[myint.i];
		for (k = 0 ; k < myint.i ; k++)
			passary[k] = utf8sqa[i + k];
		i += myint.i;
		assflag = 0;
		if (line.length() == 0) {
			assflag = 1;
		} else {
			j = 0;
			byte[] data = loadfile(getFilesDir().getPath() + "/qamemorizeps");
			if (data != null) {
				String pass = linegets(data, j, myint);
				j += myint.i;
				// Stored passwords are checked one line at a time until a line matches or an empty
				// line or the end of the data is reached.
				while ((pass != null) && (pass.length() > 0)) {
					if (line.equals(pass)) {
						assflag = 1;
						break;
					}
					pass = linegets(data, j, myint);
					j += myint.i;
				}
			}
			// The dialog does not block, so the pairs are still parsed below; screens stay blank
			// until a matching entry sets assflag and calls Reload.
			if (assflag == 0) {
				// Diaogのopen
		   		final String expectedPass = line;
				final EditText editText = new EditText(this);
				AlertDialog.Builder dialog = new AlertDialog.Builder(this);// 新しくDialogを作る
				dialog.setTitle("password");
				dialog.setMessage("password");
				dialog.setView(editText);
				dialog.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								String pswd = editText.getText().toString();
								if (!expectedPass.equals(pswd)) {
									editText.setEnabled(false);
									editText.setText("wrong password");
									try {
										Thread.sleep(3000);
									} catch (InterruptedException e) {

									}
									finish();
								} else {
									saveetestps(passary);
									assflag = 1;
									Reload();
								}
							}
						});
				dialog.show();
			}
		}
		// Reads pairs until an empty line or the end of the data. A last line with no partner is
		// stored but not counted, because curi is not increased.
		while (curi < QMAX) {
			line = linegets(utf8sqa, i, myint);
			if (line.equals(""))
				break;
			i += myint.i;
			if (qa == 1)
				strq[curi] = line;
			else
				stra[curi] = line;
			line = linegets(utf8sqa, i, myint);
			if (line.equals(""))
				break;
			i += myint.i;
			if (qa == 1)
				stra[curi] = line;
			else
				strq[curi] = line;
			curi++;
		}
		testn = curi;
		testnbkup = testn;
		curi = 0;
		if (qaflag == 0)
			m_btn_qa.setText("AQ");
		else
			m_btn_qa.setText("QA");
		// Both order arrays start in file order.
		for (i = 0; i < testn; i++) {
			rndi[i] = i;
			rndi2[i] = i;
		}
		MakeIndex();
		Reload();
		m_btn_pickupa.setText(String.format("A  All  %d", testn));
		m_btn_pickupq.setText(String.format("Q  All  %d", testn));
    }
    
    /**
     * At curi 3 the top fields show item rndi[2] in full and the bottom field shows the prompt of
     * rndi[3]. The label for curi 23 reads "SEC: 003 NO. 0024". TimeSpan runs on every screen
     * change so the time spent at each position is recorded.
     */
    private void Reload() 
    {
    	String nostr;
		if (assflag != 0) {
			hintn = 0;
			if (curi == 0) {
				m_edt1.setText("");
				m_edt2.setText("");
			} else {
				if (qaflag == 0) {
					m_edt1.setText(stra[rndi[curi - 1]]);
					m_edt2.setText(strq[rndi[curi - 1]]);
				} else {
					m_edt1.setText(strq[rndi[curi - 1]]);
					m_edt2.setText(stra[rndi[curi - 1]]);
				}
			}
			if (curi == testn) {
				m_edt3.setText("");
			} else {
				if (qaflag == 0) {
					m_edt3.setText(stra[rndi[curi]]);
				} else {
					m_edt3.setText(strq[rndi[curi]]);
				}
			}
			nostr = String.format("SEC: %03d NO. %04d", curi / 10 + 1, curi + 1);
			m_edt_no.setText(nostr);
			TimeSpan();
		}
    }
    
    /**
     * Returns the line that starts at index, without its LF or CRLF ending, and puts the bytes it
     * took up in myint.i. For "ab\r\ncd" at index 0 it returns "ab" with 4. An empty line and the
     * end of the data both return "", but at the end myint.i is 0.
     */
    public String linegets(byte[] data, int index, Myint myint)
    {
    		String dst = "";
    		int i = index;
    		int limit = Math.min(datalen, data.length);
            myint.i = 0;
            for (i = index;  i < limit ; i++) {
                    if (data[i] == 0x0a) {
                            myint.i = i  - index + 1;
                            break;
                    }
                    if (i < limit - 1) {
                            if (data[i] ==0x0d && data[i + 1] == 0x0a) {
                                    myint.i = i - index + 2;
                                    break;
                            }
                    }
            }
            // With no line ending before the limit, the rest of the data counts as the line.
            if (i == limit)
                    myint.i = i - index;
            if ((i - index) > 0) {
            		dst = new String(data, index, i - index);
            }
            return dst;
    }
    /**
     * Appends the pass line, up to its first CR or LF, followed by a newline, to the private file
     * qamemorizeps that Load checks. Write errors are ignored.
     */
    public void saveetestps(byte [] ps){
    		try{
    			int k;
    			FileOutputStream fos = openFileOutput("qamemorizeps",MODE_APPEND);
    			for(k=0;k<ps.length;k++){
    				if(ps[k]==0x0a || ps[k]==0x0d)
    					break;
    				fos.write(ps[k]);
    			}
    			fos.write(0x0a);
    			fos.close();
    		}
            catch (FileNotFoundException e) {
            }
            catch (IOException e) {
            }
    }
    /**
     * Reads a whole file into an array sized by available(); returns null if the path is not a
     * regular file or the read fails.
     */
    public byte[] loadfile(String path)
    {
        try {
            InputStream is;
            File file = new File(path);
            if (!file.isFile())
            	return null;
            is = new FileInputStream(file);
            try {
                byte[] bs;
                int len = 0;
                len = is.available();
                bs = new byte[len];
                is.read( bs );
                is.close();
                return bs;
            }
            catch (FileNotFoundException e) {
            	return null;
            }
            catch (IOException e) {
            }
        }
        catch (FileNotFoundException e) {
    		return null;
        }
        catch (IOException e) {
        }
        return null;
    }
    public void loadText(String path)
    {
        try {
            InputStream is;
    		if (path.equals(""))
                is = getResources().getAssets().open("sample.sqa");
    		else {
    			File file = new File(path);
                is = new FileInputStream(file);
    		}
    		// Clamped so that linegets stays inside utf8sqa; if opening fails, datalen keeps its
    		// previous value.
    		datalen = Math.min(is.available(), utf8sqa.length);
    		is.read(utf8sqa);
    		is.close();
        }
        catch (FileNotFoundException e) {
        }
        catch (IOException e) {
        }
	}
    private void Btn_qa_OnClick() 
    {
        if (qaflag == 0) {
        	qaflag = 1;
    		m_btn_qa.setText("QA");
    	}else {
    		qaflag = 0;
    		m_btn_qa.setText("AQ");
    	}
    	Reload();
    }
    private void Btn_prv2_OnClick() 
    {
        // At the start of a section it goes back one section, but never below 0; otherwise it goes
        // to the start of the current section: 23 becomes 20, and 20 becomes 10.
        if (curi / 10 * 10 == curi) {
        	if (curi - 10 >= 0) 
        		curi = curi - 10;
        } else {
        	curi = curi / 10 * 10;
        }
    	Reload();
    }
    private void Btn_prv_OnClick()
    {
        if (curi - 1 >= 0) 
        	curi = curi - 1;
    	Reload();
    }
    private void Btn_nxt_OnClick() 
    {
        // Can reach testn, the end screen with no prompt.
        if (curi < testn)
        	curi = curi + 1;
    	Reload();
    }
    private void Btn_nxt2_OnClick() 
    {
    	// Moves to the next section only if that section has an item: with testn 25, 13 becomes
    	// 20, but 21 stays.
    	if (curi / 10 * 10 + 10 < testn)
    		curi = curi / 10 * 10 + 10;
    	Reload();
    }
    private void Btn_hint_OnClick() 
    {
    	String cstr;
    	if (curi < testn) {
    		if (qaflag == 1)
    			cstr = stra[rndi[curi]];
    		else
    			cstr = strq[rndi[curi]];
    		// Each press shows four more characters of the response, capped at its length:
    		// "elephant" shows "elep" and then "elephant". Reload sets the count back to 0.
    		hintn = hintn + 4;
    		if (cstr.length() < hintn)
    			hintn = cstr.length();
    		m_edt1.setText("[HINT]");
    		m_edt2.setText(cstr.substring(0, hintn));
    	}
    }
    
    /**
     * Set by MakeIndex and cleared by the next selection event, so only selections after that
     * event move curi.
     */
    int cmbcreate = 0;
    private void Cmb1_OnItemSelected(int n)
    {
		if (cmbcreate == 0) {
			curi = n * 10;
			Reload();
		}
		cmbcreate = 0;
    }
    private void Btn_jmp_OnClick()
    {
    	Cmb1_OnItemSelected(m_cmb1.getSelectedItemPosition());
    }
    private void Btn_ext_OnClick()
    {
    	finish();
    }

	/**
	 * Swaps each slot in [i0, i0 + len) with a random slot in the same range; len must be positive
	 * for nextInt.
	 */
	private void shuffle(int [] data, int i0, int len)
	{
		int j, t;
		for (int i = i0 ; i < i0 + len ; i++) {
			j = i0 + rnd.nextInt(len);
			t = data[i];
			data[i] = data[j];
			data[j] = t;
		}
	}
	
	/**
	 * When the position has changed, the time since the last change is charged to the previous
	 * position, at most 120000 ms, so an idle period counts as two minutes at most.
	 */
	private void TimeSpan()
	{
		if (tstart == 0) {
			tstart = System.currentTimeMillis();
			old_curi = curi;
		} else {
			if (old_curi != curi) {
				long t2 = System.currentTimeMillis();
				long ts = t2 - tstart;
				if (ts > 120000) 
					ts = 120000;
				tary[old_curi] += ts;
				tarycnt[old_curi]++;
				old_curi = curi;
				tstart = t2;
			}
		}
	}
	
	/**
	 * Collects items whose position time is above ave * multi. With answer set, it takes the item
	 * before that position, whose answer was on screen during that time, so position 0 is skipped.
	 */
	private int PickItem(double ave, double multi, boolean answer)
	{
		int cnt = 0;
		long cutt = (long) (ave * multi);
		for (int i = 0 ; i < QMAX ; i++) {
			if (tary[i] > 0) {
				if (tary[i] > cutt) {
					if (answer) {
						if (i - 1 >= 0) {
							rnd2[cnt] = rndi[i - 1];
							cnt++;
						}
					} else {
						rnd2[cnt] = rndi[i];
						cnt++;
					}
				}
			}
		}
		return cnt;
	}

	/**
	 * Lowers the cutoff multiplier from 20 down to 0.01 until more than two items pass. Times of
	 * 1000, 1000 and 9000 ms give an average of about 3667; every step down to 0.5 picks one item,
	 * and 0.2 (a cutoff of 733) picks all three. With no time recorded the average is NaN, nothing
	 * passes, and 0 is returned.
	 */
	private int PickUp(boolean answer)
	{
		TimeSpan();
		double total = 0.0, ave;
		int cnt = 0;
		for (int i = 0 ; i < QMAX ; i++) {
			if (tary[i] > 0) { 
				total += tary[i];
				cnt++;
			}
		}
		ave = total / cnt;
		cnt = PickItem(ave, 20.0, answer);
		if (cnt <= 2)
			cnt = PickItem(ave, 8.0, answer);
		if (cnt <= 2)
			cnt = PickItem(ave, 4.0, answer);
		if (cnt <= 2)
			cnt = PickItem(ave, 3.0, answer);
		if (cnt <= 2)
			cnt = PickItem(ave, 2.0, answer);
		if (cnt <= 2)
			cnt = PickItem(ave, 1.5, answer);
		if (cnt <= 2)
			cnt = PickItem(ave, 1.0, answer);
		if (cnt <= 2)
			cnt = PickItem(ave, 0.7, answer);
		if (cnt <= 2)
			cnt = PickItem(ave, 0.5, answer);
		if (cnt <= 2)
			cnt = PickItem(ave, 0.2, answer);
		if (cnt <= 2)
			cnt = PickItem(ave, 0.1, answer);
		if (cnt <= 2)
			cnt = PickItem(ave, 0.01, answer);
		// Only the first cnt entries of rndi are replaced; testn is limited to cnt by the caller.
		for (int i = 0 ; i < cnt ; i++)
			rndi[i] = rnd2[i];
		return cnt;
	}
	
    private void Btn_pickup_OnClick(boolean answer)
    {
    	// The first press of either button starts a subset; the next press of either button
    	// restores the full set through InitTime. A result of 0 leaves everything unchanged.
    	if (pickup == 0) {
    		TimeSpan();
    		curibkup = curi;
			int cnt = PickUp(answer);
			if (cnt == 0)
				return;
			testn = cnt;
			curi = 0;
			tstart = 0;
			pickup = 1;
    		if (answer) 
    			m_btn_pickupa.setText(String.format("A PickUp %d", testn));
    		else
    			m_btn_pickupq.setText(String.format("Q PickUp %d", testn));
    	}else {
    		InitTime();
    	}
		MakeIndex();
		Reload();    	
    }
    
    private void Btn_rnd_OnClick()
    {
    	String rndstr;
    	
    	// Restores the saved order first, so each mode starts from the full-set order instead of a
    	// pick-up subset.
    	InitTime();
    	
    	if (rndmode == 1) {
    		rndmode = 10;
    		rndstr = "R10";
    	} else if (rndmode == 10) {
    		rndmode = 40;
    		rndstr = "R40";
    	} else if (rndmode == 40) {
    		rndmode = 0;
    		rndstr = "RALL";
    	} else if (rndmode == 0) {
    		rndmode = 1;
    		rndstr = "N";
    	} else {
    		rndmode = 1;
    		rndstr = "N";
    	}
    	m_btn_rnd.setText(rndstr);
    	
    	if (rndmode == 1) {
    		for (int i = 0 ; i < testn ; i++)
    			rndi[i] = i;
    	} else {
    		int rndlen = rndmode;
    		if (rndmode == 0) rndlen = testn;
    		// Shuffles each block on its own: with testn 25 and R10 the blocks are 0-9, 10-19 and
    		// 20-24.
    		for (int i = 0 ; i < testn ; i += rndlen) {
    			int len = rndlen;
    			if ((i + rndlen) > testn) 
    				len = testn - i;
    			shuffle(rndi, i, len);
    		}
    	}
    	// The new order is saved as the full-set order that InitTime restores.
    	for (int i = 0 ; i < testn ; i++)
    		rndi2[i] = rndi[i];
    	Reload();
    }

    public native void scfunc(byte[] buffer, int buflen);
    public native void unimplementedscfunc(byte[] buffer, int buflen);
    static {
        System.loadLibrary("scetestmodule");
    }

}
